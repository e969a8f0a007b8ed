/*
 * Every invoke method wraps one callback call in a Runnable and posts it to a Handler on the main
 * looper, so callers on background threads never touch the callback themselves, and callers
 * already on the main thread still get it only after their current work returns. The typed error
 * variants narrow the callback type and delegate to invokeError.
 */
package com.my.mcsocial;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * Hands results to callbacks on the main thread, always later (posted), with this helper's
 * network as their MCSocial.
 */
class MCSUiThreadHelper {

	/**
	 * Bound to the main looper taken from the context, so the helper can be built on any thread.
	 */
	private final Handler mHandler;
	/**
	 * Passed as the MCSocial argument of every callback.
	 */
	private final MCSocial mSocial;

	MCSUiThreadHelper(Context context, MCSocial social) {
		mHandler = new Handler(context.getMainLooper());
		mSocial = social;
	}

	void invokeCustom(Runnable runnable) {
		// The return value of post is ignored.
		mHandler.post(runnable);
	}

	void invokeError(final MCSocial.ErrorCallback callback, final MCSocialException e) {
		invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onError(mSocial, e);
			}
		});
	}

	/**
	 * Reports that the network does not offer the operation.
	 */
	void invokeUnsupported(MCSocial.ErrorCallback callback, String network, String operation) {
		// Code -1 with a message such as "Twitter does not support sendInvite".
		invokeError(callback, new MCSocialException(-1, network + " does not support " + operation));
	}

	void invokeLoginSuccess(final MCSocial.LoginCallback callback) {
		invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mSocial);
			}
		});
	}

	void invokeUserSuccess(final MCSocial.UserCallback callback, final MCSUser user) {
		invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mSocial, user);
			}
		});
	}

	void invokeUserError(MCSocial.UserCallback callback, MCSocialException e) {
		invokeError(callback, e);
	}

	/**
	 * The list object itself is handed over; later changes to it are visible to the callback.
	 */
	void invokeUserListSuccess(final MCSocial.UserListCallback callback, final List<MCSUser> users) {
		invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mSocial, users);
			}
		});
	}

	void invokeUserListError(MCSocial.UserListCallback callback, MCSocialException e) {
		invokeError(callback, e);
	}

	void invokeUserIdsSuccess(final MCSocial.UserIdsCallback callback, final List<String> ids) {
		invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mSocial, ids);
			}
		});
	}

	void invokeUserIdsError(MCSocial.UserIdsCallback callback, MCSocialException e) {
		invokeError(callback, e);
	}

	void invokePostSuccess(final MCSocial.PostOnWallCallback callback, final MCSPost post) {
		invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mSocial, post);
			}
		});
	}

	void invokePostError(MCSocial.PostOnWallCallback callback, MCSocialException e) {
		invokeError(callback, e);
	}

	void invokeInviteSuccess(final MCSocial.InviteCallback callback, final MCSInvite invite) {
		invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mSocial, invite);
			}
		});
	}

	void invokeInviteError(MCSocial.InviteCallback callback, MCSocialException e) {
		invokeError(callback, e);
	}
}
