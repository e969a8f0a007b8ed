/*
 * Wraps a failed Google Play services connection and reuses its error code both as the exception
 * code and in the message, so code n reads "(error n)".
 */
package com.my.mcsocial;

import com.google.android.gms.common.ConnectionResult;

public class MCSGoogleConnectionException extends MCSocialException {
	MCSGoogleConnectionException(ConnectionResult result) {
		super(result.getErrorCode(), String.format("Fail to connect to Google Play services (error %d)",
				result.getErrorCode()));
	}
}
