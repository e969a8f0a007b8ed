/*
 * Static helpers for the package: screen size across API levels, joining strings with a separator,
 * lowercase MD5 hex digests, and a WebView password setting applied only on older releases.
 */
package com.my.mcsocial;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.webkit.WebView;

import java.security.MessageDigest;
import java.util.List;

class MCSUtils {

	static Point getDisplaySize(Display display) {
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	static String listToString(List<String> names, String separator) {
		StringBuilder buf = new StringBuilder();
		// The separator starts empty so it only appears between items: ["a", "b", "c"] with ","
		// gives "a,b,c", and an empty list gives an empty string.
		String currentSeparator = "";
		for (String name : names) {
			buf.append(currentSeparator).append(name);
			currentSeparator = separator;
		}
		return buf.toString();
	}

	static String md5(String source) {
		MessageDigest md;
		String result;
		try {
			md = MessageDigest.getInstance("md5");
			md.update(source.getBytes("UTF-8"));
			byte[] hash = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Each of the 16 digest bytes becomes two hex digits, giving 32 characters before
				// lowercasing.
				sb.append(String.format("%02X", b));
			}
			result = sb.toString().toLowerCase();
		} catch (Exception e) {
			MCSLog.error(String.format("Fail to calculate md5 for '%s'", source), e);
			// Any failure, including a null source, is logged and returned as null rather than
			// thrown.
			result = null;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	static void setWebViewSavePassword(WebView webView, boolean savePassword) {
		// From JELLY_BEAN_MR2 on, the setting is skipped and the method does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.getSettings().setSavePassword(savePassword);
		}
	}

}
