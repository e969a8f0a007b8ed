/*
 * Carries an error to callbacks as a code, a description and an optional cause, with each
 * constructor funnelling into the three-argument one, which also hands the description and cause
 * to Exception; constructors without a code use -1, and the static factories map Facebook request
 * errors and Twitter exceptions.
 */
package com.my.mcsocial;

import com.facebook.FacebookRequestError;

import twitter4j.TwitterException;

/**
 * Error reported to callbacks: a code (-1 when the network gives none), a description and the
 * exception that caused it, if any.
 */
public class MCSocialException extends Exception {

	private final int mCode;
	private final String mDescription;
	private final Exception mReason;

	public MCSocialException() {
		this(-1, "", null);
	}

	public MCSocialException(int code, String description) {
		this(code, description, null);
	}

	public MCSocialException(Exception reason) {
		this(-1, reason.getMessage(), reason);
	}

	public MCSocialException(String description, Exception reason) {
		this(-1, description, reason);
	}

	public MCSocialException(int code, String description, Exception reason) {
		super(description, reason);
		mCode = code;
		mDescription = description;
		mReason = reason;
	}

	public int getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public Exception getReason() {
		return mReason;
	}

	static MCSocialException fromFacebook(FacebookRequestError error) {
		return new MCSocialException(error.getErrorCode(), error.getErrorMessage(), error.getException());
	}

	static MCSocialException fromTwitter(TwitterException e) {
		// Prefers Twitter's own error message and falls back to the exception's message only when
		// that is null.
		return new MCSocialException(e.getErrorCode(), e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage(), e);
	}
}
