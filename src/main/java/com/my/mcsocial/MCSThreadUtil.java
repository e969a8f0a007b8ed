package com.my.mcsocial;

class MCSThreadUtil {
	/**
	 * Runs the task on a new background thread.
	 */
	static void invokeInBackground(Runnable task) {
		new Thread(task).start();
	}
}
