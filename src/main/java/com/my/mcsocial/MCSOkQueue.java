/*
 * Serializes Odnoklassniki API calls through one worker. add() appends an operation to a FIFO list
 * and wakes the worker, which start() creates and stop() ends. The worker takes operations one by
 * one in QueueRunnable and passes each to executeOperation, which turns the raw reply into a
 * JSONObject. A null from executeOperation means either the call already failed and reported, or
 * the token expired. In the second case refreshTokenSync blocks the worker on a latch until the
 * token listener answers. mErrorReported is reset for each operation and tells run() whether the
 * operation has already heard its error. Nothing queued runs until start() has been called.
 */
package com.my.mcsocial;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

/**
 * Runs queued Odnoklassniki operations one at a time on a single background thread. A call that
 * comes back with error_code 102 is retried once after a token refresh. Each operation hears one
 * outcome.
 */
class MCSOkQueue {

    /**
     * Implemented by each queued call. execute runs on the queue thread and returns the raw reply
     * text. The queue then reports through onSuccess or onError, and an exception thrown by
     * onSuccess is itself passed on to onError.
     */
    interface OkOperation {

        void onSuccess(JSONObject response) throws JSONException;
        void onError(MCSocialException e);
        String execute(Odnoklassniki ok) throws IOException;
    }

    private class QueueRunnable implements Runnable {

        @Override
        public void run() {
            // stop() both interrupts the thread and clears mThread (or start() replaces it), so
            // either condition ends the loop.
            while ((mThread == Thread.currentThread()) && (!Thread.currentThread().isInterrupted())) {
                OkOperation operation = null;
                synchronized (mOperations) {
                    if (mOperations.size() > 0) {
                        // The head is read and removed under the same lock, so a concurrent add()
                        // cannot interleave, and operations run in the order they were added.
                        operation = mOperations.get(0);
                        mOperations.remove(0);
                    }
                }
                if (operation != null) {
                    MCSLog.v("Executing operation in MCSOkQueue");
                    try {
                        // Reset for each operation because executeOperation and the token listener
                        // callbacks both set it to true once they have called onError.
                        mErrorReported = false;
                        JSONObject response = executeOperation(operation);
                        // Null means the call failed or returned error_code 102. Only for 102 (a
                        // failed call has told the operation already) is the token refreshed and
                        // the operation tried a second time.
                        if (response == null && !mErrorReported) {
                            if (refreshTokenSync(operation)) {
                                response = executeOperation(operation);
                            }
                        }

                        if (response != null) {
                            operation.onSuccess(response);
                        } else if (!mErrorReported) {
                            // Reached when neither the refresh nor the retry produced a reply and
                            // nothing was reported. Examples are a refresh that hits the
                            // 120-second latch timeout, or a retry that returns error_code 102
                            // again.
                            operation.onError(new MCSocialException(-1, "Fail to execute response or refresh access token"));
                        }
                    } catch (Exception e) {
                        // This also catches a JSONException thrown by onSuccess, and an
                        // InterruptedException from refreshTokenSync when stop() interrupts the
                        // latch wait. In that case the loop then ends, because mThread no longer
                        // matches.
                        MCSLog.error("Fail to parse OkOperation response in MCSOkQueue", e);
                        operation.onError(new MCSocialException(e));
                    }

                } else {
                    try {
                        synchronized(mEmptyLock) {
                            // Sleeps until add() calls notifyAll. An interrupt from stop() ends
                            // the thread here. The list is checked again under this lock, so an
                            // add() since the check above is not missed.
                            boolean empty;
                            synchronized (mOperations) {
                                empty = mOperations.isEmpty();
                            }
                            if (empty) {
                                mEmptyLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        MCSLog.v("MCSOkQueue thread has been stopped");
                        break;
                    }
                }
            }
        }
    }

    /**
     * FIFO list of pending operations. Both add() and the worker lock on the list itself.
     */
    private final List<OkOperation> mOperations = new LinkedList<OkOperation>();
    private final Odnoklassniki mOdnoklassniki;
    private final Context mContext;
    /**
     * Used only for the wait/notifyAll handshake between add() and an idle worker.
     */
    private final Object mEmptyLock = new Object();
    /**
     * Volatile so the worker's loop test sees the change made by stop() or start() on another
     * thread.
     */
    private volatile Thread mThread;
    /**
     * True once the current operation has received onError, so run() does not send it a second,
     * generic error.
     */
    private boolean mErrorReported;

    MCSOkQueue(Odnoklassniki odnoklassniki, Context context) {
        mOdnoklassniki = odnoklassniki;
        mContext = context;
    }

    /**
     * Returns the parsed reply. It returns null either after reporting an IOException or
     * JSONException to the operation, or, without reporting, when the reply carries error_code
     * 102. A null result from execute throws here and is reported by run()'s catch block.
     */
    private JSONObject executeOperation(OkOperation operation) {
        JSONObject response = null;
        try {
            String result = operation.execute(mOdnoklassniki);
            if (result.startsWith("[")) {
                // JSONObject cannot parse a top-level array, so the array is wrapped. For example,
                // "[1,2]" becomes "{ array: [1,2]}", and the operation reads it back under the key
                // "array".
                result = "{ array: " + result + "}";
            }
            response = new JSONObject(result);
            // Only 102 is treated specially. Any other error_code comes back as a normal response
            // and reaches onSuccess.
            if ((response.has("error_code")) && (response.getInt("error_code") == 102)) {
                response = null;
            }
        } catch (IOException e) {
            MCSLog.error("Fail to execute OkOperation in MCSOkQueue", e);
            mErrorReported = true;
            operation.onError(new MCSocialException(e));
        } catch (JSONException e) {
            MCSLog.error("Fail to parse OkOperation response in MCSOkQueue", e);
            mErrorReported = true;
            operation.onError(new MCSocialException(e));
        }
        return response;
    }

    /**
     * Blocks the worker until the SDK's token refresh answers or 120 seconds pass. It returns true
     * only on the listener's onSuccess. Cancel and error are reported to the operation here and
     * set mErrorReported.
     */
    private boolean refreshTokenSync(final OkOperation operation) throws InterruptedException {
        final CountDownLatch lock = new CountDownLatch(1);
        // One-element array so the anonymous listener can write the result back to this method.
        final boolean[] success = {false};

        mOdnoklassniki.setTokenRequestListener(new OkTokenRequestListener() {
            @Override
            public void onSuccess(String token) {
                // Each branch removes the listener before releasing the latch, so it no longer
                // stays registered for later refreshes.
                mOdnoklassniki.removeTokenRequestListener();
                success[0] = true;
                lock.countDown();
            }

            @Override
            public void onCancel() {
                mOdnoklassniki.removeTokenRequestListener();
                mErrorReported = true;
                operation.onError(new MCSUserCancelException());
                lock.countDown();
            }

            @Override
            public void onError() {
                mOdnoklassniki.removeTokenRequestListener();
                mErrorReported = true;
                operation.onError(new MCSNotLoggedInException());
                lock.countDown();
            }
        });
        mOdnoklassniki.refreshToken(mContext);
        // The await result is ignored. On timeout success[0] is still false and nothing was
        // reported, so run() falls back to its generic error.
        lock.await(120, TimeUnit.SECONDS);
        return success[0];
    }

    /**
     * Callable from any thread. The list lock is released before notifying, so the worker never
     * needs both locks in the opposite order.
     */
    public void add(OkOperation operation) {
        MCSLog.i("Operation added to MCSOkQueue");
        synchronized (mOperations) {
            mOperations.add(operation);
        }
        // notifyAll must be called while holding mEmptyLock. It wakes a worker waiting on an empty
        // list.
        synchronized (mEmptyLock) {
            mEmptyLock.notifyAll();
        }
    }

    /**
     * Synchronized on the queue, so start() and stop() do not race. A second start() while a
     * thread exists does nothing.
     */
    public synchronized void start() {
        if (mThread != null)
            return;
        mThread = new Thread(new QueueRunnable());
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread == null)
            return;
        // The interrupt breaks the worker out of wait() or the token latch. Clearing mThread lets
        // a later start() create a new worker.
        mThread.interrupt();
        mThread = null;
    }
}
