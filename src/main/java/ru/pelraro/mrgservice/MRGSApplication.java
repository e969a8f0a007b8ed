package ru.pelraro.mrgservice;

/**
 * The app as MRGService.xml names it.
 */
public class MRGSApplication {
	private static final MRGSApplication mInstance = new MRGSApplication();
	String _appId;
	String _serverUrl;

	public static MRGSApplication instance() {
		return mInstance;
	}
}
