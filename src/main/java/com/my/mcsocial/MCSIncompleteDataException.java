/*
 * Builds a -1 error with the text "Class.field is missing".
 */
package com.my.mcsocial;

public class MCSIncompleteDataException extends MCSocialException {
	MCSIncompleteDataException(String className, String field) {
		super(-1, String.format("%s.%s is missing", className, field));
	}
}
