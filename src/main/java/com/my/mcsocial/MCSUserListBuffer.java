package com.my.mcsocial;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the users of a request made in parts: one success with all users once every part is
 * in, or the first error, reported once.
 */
class MCSUserListBuffer {

	private final MCSocial.UserListCallback mCallback;
	private final MCSUiThreadHelper mUiThread;
	private final List<MCSUser> mUsers = new ArrayList<MCSUser>();
	private int mPartsLeft;
	private boolean mFailed;

	MCSUserListBuffer(int parts, MCSocial.UserListCallback callback, MCSUiThreadHelper uiThread) {
		mPartsLeft = parts;
		mCallback = callback;
		mUiThread = uiThread;
		if (parts == 0) {
			mUiThread.invokeUserListSuccess(mCallback, mUsers);
		}
	}

	synchronized void addUsers(List<MCSUser> users) {
		if (mFailed || mPartsLeft == 0) {
			return;
		}
		mUsers.addAll(users);
		if (--mPartsLeft == 0) {
			mUiThread.invokeUserListSuccess(mCallback, mUsers);
		}
	}

	synchronized void onError(MCSocialException e) {
		if (mFailed || mPartsLeft == 0) {
			return;
		}
		mFailed = true;
		mUiThread.invokeUserListError(mCallback, e);
	}
}
