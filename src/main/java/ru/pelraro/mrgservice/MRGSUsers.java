package ru.pelraro.mrgservice;

/**
 * The app's current user.
 */
public class MRGSUsers {
	private static final MRGSUsers mInstance = new MRGSUsers();
	private volatile String mUserId = "";

	public static MRGSUsers instance() {
		return mInstance;
	}

	/**
	 * "" until the app sets one.
	 */
	public String getCurrentUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		MRGSLog.function(true);
		mUserId = userId != null ? userId : "";
	}
}
