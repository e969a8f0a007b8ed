package com.my.mcsocial;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedList;
import java.util.List;

/**
 * Queues operations for one GoogleApiClient. The polling thread runs only between onConnected and
 * a stop, failure, suspension or init; adding an operation starts a connect if the client is idle.
 */
class MCSGoogleQueue implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
	
	
	/**
	 * Takes operations from the head of the queue and executes them; waits while the queue is empty.
	 */
	private class QueueRunnable implements Runnable {
		
		@Override
		public void run() {
			
			// stopThread both interrupts and clears mThread (or startThread replaces it), so either
			// check ends the loop once the queue is stopped.
			while (mThread == Thread.currentThread() && !Thread.currentThread().isInterrupted()) {
				GoogleOperation item = null;
				
				// The head is taken under the mOperations lock because add() and the connection
				// callbacks change the same list from other threads.
				synchronized(mOperations) {
					if (mOperations.size() > 0) {
						item = mOperations.get(0);
						mOperations.remove(0);
					}
				}
				
				if (item != null) {
					MCSLog.v("Executing operation in MCSGoogleQueue");
					
					// UI operations are posted to the main looper. Background operations run on
					// this thread and get the main handler to post their results.
					if (item instanceof GoogleUIOperation) {
						final GoogleOperation finalOperation = item;
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									((GoogleUIOperation)finalOperation).execute(mClient);
								} catch (Exception e) {
									MCSLog.error("Fail to execute operation from Google+ client's queue.", e);
									finalOperation.onError(new MCSocialException(e));
								}
							}
						});
					} else if (item instanceof GoogleBackgroundOperation) {
						try {
							((GoogleBackgroundOperation)item).execute(mClient, mMainHandler);
						} catch (Exception e) {
							MCSLog.error("Fail to execute operation from Google+ client's queue.", e);
							item.onError(new MCSocialException(e));
						}
					}
				} else {
					// Sleeps until add() calls notifyAll; an interrupt from stopThread ends the
					// thread here. The queue is checked again under this lock, so an add() since
					// the check above is not missed.
					try {
						synchronized(mEmptyLock) {
							boolean empty;
							synchronized(mOperations) {
								empty = mOperations.isEmpty();
							}
							if (empty) {
								mEmptyLock.wait();
							}
						}
					} catch (InterruptedException e) {
						MCSLog.v("MCSGoogleQueue thread has been stopped");
						break;
					}
				}
			}
		}
	}
	
	
	interface GoogleBackgroundOperation extends GoogleOperation {
		void execute(GoogleApiClient client, Handler handler);
	}
	
	
	interface GoogleUIOperation extends GoogleOperation {
		void execute(GoogleApiClient client);
	}
	
	
	interface GoogleOperation {
		void onError(MCSocialException e);
		void onConnectionFailed(ConnectionResult connectionResult);
	}

	
	private final List<GoogleOperation> mOperations = new LinkedList<GoogleOperation>();
	private GoogleApiClient mClient;
	
	private final Object mEmptyLock = new Object();
	private final Handler mMainHandler = new Handler(MCSocial.getAppContext().getMainLooper());
	
	private volatile Thread mThread;
	
	/**
	 * Operations are dropped with only a log until init has built a client. The thread itself
	 * starts later, in onConnected.
	 */
	void add(GoogleOperation operation) {
		
		if (mClient == null) {
			MCSLog.error("Cannot add operation to MCSGoogleQueue because client is null");
			return;
		} else {
			MCSLog.v("Operation added to MCSGoogleQueue");
		}
		
		synchronized(mOperations) {
			mOperations.add(operation);
		}
		
		synchronized(mEmptyLock) {
			mEmptyLock.notifyAll();
		}
		
		if (!mClient.isConnected() && !mClient.isConnecting()) {
			mClient.connect();
		}
	}
	
	void connectApiClient() {
		if (mClient != null && !mClient.isConnected() && !mClient.isConnecting()) {
			mClient.connect();
		}
	}
	
	void disconnectApiClient() {
		if (mClient == null) return;
		mClient.disconnect();
	}
	
	/**
	 * Re-initializes the GoogleApiClient, stopping the polling thread and disconnecting the previous client.
	 * @param builder Builder for the new GoogleApiClient
	 */
	void init(GoogleApiClient.Builder builder) {
		// we need to stop polling thread
		if (mClient != null) {
			stopThread();
			mClient.disconnect();
		}
		// Registering this object on the builder is what starts and stops the polling thread.
		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		mClient = builder.build();

	}
	
	private synchronized void startThread() {
		if (mThread != null) return;
		
		mThread = new Thread(new QueueRunnable());
		mThread.start();
	}
	
	private synchronized boolean stopThread() {
		if (mThread == null) return false;
		
		mThread.interrupt();
		mThread = null;
		
		return true;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		startThread();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
		// On failure every pending operation gets onConnectionFailed, and the queue is emptied
		// while still under the lock.
		stopThread();
		
		synchronized(mOperations) {
			for (GoogleOperation op : mOperations) {
				op.onConnectionFailed(result);
			}
			mOperations.clear();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
		// Pending operations get onError only if a thread was running; otherwise they stay queued
		// for the next connect.
		if (!stopThread()) return;
		
		synchronized(mOperations) {
			for (GoogleOperation op : mOperations) {
				op.onError(new MCSocialException(-1, "Google+ client's queue has stopped unexpectedly"));
			}
			mOperations.clear();
		}
	}
	
	/**
	 * Stops polling thread.
	 */
	void stop() {
		stopThread();
	}
}
