/*
 * Error with code -1 and a fixed message, raised when an operation needs a logged-in user.
 */
package com.my.mcsocial;

public class MCSNotLoggedInException extends MCSocialException {
    MCSNotLoggedInException() {
        super(-1,
                "\u2013\u00fc\u2013\u00e6\u2013\u00aa\u2014\u00e5\u2013\u2211\u2013\u00e6\u2013\u2264\u2013\u221e\u2014\u00c7\u2013\u00b5\u2013\u00aa\u2014\u00e5 \u2013\u03a9\u2013\u00b5 \u2013\u2211\u2013\u221e\u2013\u00aa\u2013\u00e6\u2013\u2265\u2013\u220f\u2013\u03a9\u2013\u00b5\u2013\u03a9");
    }
}
