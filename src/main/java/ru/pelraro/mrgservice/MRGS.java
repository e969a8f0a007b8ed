/*
 * Shared helpers: commitEditor saves a preferences edit synchronously through commit, and md5
 * writes each of the 16 digest bytes as two hex digits, giving 32 characters, and wraps any
 * failure in IllegalStateException.
 */
package ru.pelraro.mrgservice;

import android.content.SharedPreferences;

import java.security.MessageDigest;

class MRGS {
	static void commitEditor(SharedPreferences.Editor editor) {
		editor.commit();
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes.
	 */
	static String md5(String source) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
