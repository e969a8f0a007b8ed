/*
 * Library version and build strings, logged when the library initializes.
 */
package com.my.mcsocial;

public class MCSVersion {

	public static final String LIB_VERSION = "1.2.1";
	public static final String LIB_BUILD = "6264";

}
