/*
 * Gives the device id from the app's private mrgservice.device preferences, generating and storing
 * it on the first call; MRGService.init must have set the context first.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's id: made at random once, then kept in SharedPreferences.
 */
public class MRGSDevice {
	private static final MRGSDevice mInstance = new MRGSDevice();

	public static MRGSDevice instance() {
		return mInstance;
	}

	public synchronized String getOpenUDID() {
		SharedPreferences preferences = MRGService.instance().getContext().getSharedPreferences("mrgservice.device", Context.MODE_PRIVATE);
		String id = preferences.getString("openUDID", null);
		if (id == null) {
			// A random UUID with its dashes removed, 32 hex characters; the synchronized method
			// stops two first callers from each storing a different id.
			id = UUID.randomUUID().toString().replace("-", "");
			MRGS.commitEditor(preferences.edit().putString("openUDID", id));
		}
		return id;
	}
}
