// Stand-in for the Adobe AIR runtime (host program): a listener for the AIR activity's results.
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
