/*
 * Tracks the host's current activity through the onStart and onStop hooks. It fans each activity
 * change and each activity result out to listeners registered by the networks. All shared state is
 * static and guarded by the class lock, but listeners are always called outside that lock.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current activity of the host and passes its changes and its activity results to the
 * registered listeners.
 */
class MCSLifecycle {

	interface ActivityListener {
		void onActivityChanged(Activity activity);
	}

	interface ActivityResultListener {
		void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	}

	private static final List<ActivityListener> mListeners = new ArrayList<ActivityListener>();
	private static final List<ActivityResultListener> mResultListeners = new ArrayList<ActivityResultListener>();
	/**
	 * Null between onStop and the next onStart, so callers of currentActivity must allow for null.
	 */
	private static Activity mCurrentActivity;

	static synchronized Activity currentActivity() {
		return mCurrentActivity;
	}

	static void onStart(Activity activity) {
		setCurrentActivity(activity);
	}

	static void onStop(Activity activity) {
		// Clears the current activity whatever activity is stopping, and tells the listeners with
		// null.
		setCurrentActivity(null);
	}

	private static void setCurrentActivity(Activity activity) {
		List<ActivityListener> listeners;
		synchronized (MCSLifecycle.class) {
			mCurrentActivity = activity;
			// The listeners are snapshotted under the lock and called after it is released. A
			// listener can therefore register another listener without a concurrent modification
			// error, and a slow listener does not block currentActivity.
			listeners = new ArrayList<ActivityListener>(mListeners);
		}
		for (ActivityListener listener : listeners) {
			listener.onActivityChanged(activity);
		}
	}

	static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		List<ActivityResultListener> listeners;
		synchronized (MCSLifecycle.class) {
			// Same snapshot pattern as setCurrentActivity. Every result listener sees every result
			// and must filter by request code itself.
			listeners = new ArrayList<ActivityResultListener>(mResultListeners);
		}
		for (ActivityResultListener listener : listeners) {
			listener.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	static synchronized void registerListener(ActivityListener listener) {
		mListeners.add(listener);
	}

	static synchronized void registerResultListener(ActivityResultListener listener) {
		mResultListeners.add(listener);
	}
}
