// Stand-in for the Adobe AIR runtime (host program): holds the AIR activity and hands its results to
// the listeners that extensions add.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
	private static final AndroidActivityWrapper sInstance = new AndroidActivityWrapper();

	private final List<ActivityResultCallback> mResultListeners = new ArrayList<ActivityResultCallback>();
	private Activity mActivity;

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return sInstance;
	}

	public Activity getActivity() {
		return mActivity;
	}

	void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void addActivityResultListener(ActivityResultCallback listener) {
		mResultListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultCallback listener) {
		mResultListeners.remove(listener);
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResultCallback listener : new ArrayList<ActivityResultCallback>(mResultListeners)) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
