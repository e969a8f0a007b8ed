/*
 * Signals a missing item, with error code -1 and a message naming its id.
 */
package com.my.mcsocial;

public class MCSNotFoundException extends MCSocialException {
	MCSNotFoundException(String what, String id) {
		// For example, what "User" and id "42" give the message "User '42' not found".
		super(-1, String.format("%s '%s' not found", what, id));
	}
}
