// Stand-in for the Odnoklassniki Android SDK 1.x (not served in this form): what a token request tells.
package ru.ok.android.sdk;

public interface OkTokenRequestListener {
	void onSuccess(String accessToken);

	void onCancel();

	void onError();
}
