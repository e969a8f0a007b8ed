/*
 * Wraps Play Games achievement calls as operations placed on a shared MCSGoogleQueue, and reports
 * each outcome through small callback interfaces. Each public method builds a GoogleUIOperation.
 * Its execute hook receives a GoogleApiClient and starts one Games.Achievements request. Its
 * onConnectionFailed and onError hooks send failures to the same caller callback. Connection
 * failures that need sign-in or resolution become MCSNotLoggedInException, and other connection
 * failures are wrapped in MCSGoogleConnectionException. The overloads that take an MCSAchievement
 * only pass on its id to the overloads that take a string id.
 */
package com.my.mcsocial;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;

public class MCSGoogleGamesAchievements {
    /**
     * Only failures are reported for showing the achievements screen; there is no success
     * callback.
     */
    public interface ShowAchievementsCallback {
        void onError(MCSocialException e);
    }

    /**
     * Receives either the whole loaded list or one error for a getList call.
     */
    public interface AchievementListCallback {
        void onSuccess(List<MCSAchievement> achievements);

        void onError(MCSocialException e);
    }

    /**
     * Both methods carry the achievement id, so one callback object can serve several pending
     * updates and still tell which one finished.
     */
    public interface AchievementCallback {
        void onSuccess(String achievementId);

        void onError(String achievementId, MCSocialException e);
    }

    /**
     * The single queue that every operation from this class is added to. The order in which
     * operations run and which client they get depend on it.
     */
    private final MCSGoogleQueue mQueue;

    /**
     * Package-private, so instances can only be created inside this package, each bound to the
     * queue it receives.
     */
    MCSGoogleGamesAchievements(MCSGoogleQueue queue) {
        mQueue = queue;
    }

    /**
     * forceReload is passed straight to Games.Achievements.load. The list is delivered to
     * callback.onSuccess from inside the result callback, so it is never returned from this
     * method.
     */
    public void getList(final boolean forceReload, final AchievementListCallback callback) {
        final MCSGoogleQueue.GoogleUIOperation operation = new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Achievements.load(client, forceReload).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                        // Any status that is not success reports one generic error with code -1
                        // and no list.
                        if (loadAchievementsResult.getStatus().isSuccess()) {
                            AchievementBuffer buffer = loadAchievementsResult.getAchievements();

                            // Each buffer entry is converted into an MCSAchievement in index
                            // order, so the list keeps the order in which the buffer returned
                            // them.
                            List<MCSAchievement> achievements = new ArrayList<MCSAchievement>(buffer.getCount());
                            for (int i = 0; i < buffer.getCount(); ++i) {
                                Achievement a = buffer.get(i);
                                achievements.add(new MCSAchievement(a));
                            }
                            // The buffer is released only after every entry has been passed to
                            // MCSAchievement, and it is not read again after release.
                            buffer.release();

                            callback.onSuccess(achievements);
                        } else {
                            callback.onError(new MCSocialException(-1, "\u2013\u00f9\u2013\u00b5 \u2014\u00c9\u2013\u00a5\u2013\u221e\u2013\u00aa\u2013\u00e6\u2014\u00c5\u2014\u00e5 \u2013\u00f8\u2013\u00e6\u2013\u00aa\u2014\u00c9\u2014\u00e1\u2013\u220f\u2014\u00c7\u2014\u00e5 \u2013\u221e\u2014\u00e1\u2013\u220f\u2013\u2264\u2013\u222b\u2013\u220f"));
                        }
                    }
                });
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // SIGN_IN_REQUIRED and RESOLUTION_REQUIRED both mean the user has to act before a
                // connection can be made, so both become MCSNotLoggedInException. Any other code
                // keeps the full ConnectionResult inside MCSGoogleConnectionException.
                if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                    callback.onError(new MCSNotLoggedInException());
                } else {
                    callback.onError(new MCSGoogleConnectionException(connectionResult));
                }
            }

            @Override
            public void onError(MCSocialException e) {
                callback.onError(e);
            }
        };

        // Nothing happens until the queue runs the operation, so the callback fires later, never
        // during this call.
        mQueue.add(operation);
    }

    /**
     * Uses only the achievement's id; a null achievement throws NullPointerException here, before
     * anything is queued.
     */
    public void increment(final MCSAchievement achievement, final int steps, final AchievementCallback callback) {
        this.increment(achievement.achievementId(), steps, callback);
    }

    /**
     * steps is passed unchanged to incrementImmediate, so its range is enforced by that API and
     * not here.
     */
    public void increment(final String achievementId, final int steps, final AchievementCallback callback) {
        final MCSGoogleQueue.GoogleUIOperation operation = new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Achievements.incrementImmediate(client, achievementId, steps).setResultCallback(
                        new ResultCallback<Achievements.UpdateAchievementResult>() {
                            @Override
                            public void onResult(Achievements.UpdateAchievementResult result) {
                                // A status code of 5 counts as success as well as isSuccess(). If
                                // the result names a different achievement id, neither onSuccess
                                // nor onError is called.
                                if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == 5) {
                                    if (result.getAchievementId().equals(achievementId)) {
                                        callback.onSuccess(achievementId);
                                    }
                                } else {
                                    // All other statuses report a generic error with code -1,
                                    // tagged with the achievement id the caller asked for.
                                    callback.onError(achievementId, new MCSocialException(-1, "\u2013\u00f9\u2013\u00b5 \u2014\u00c9\u2013\u00a5\u2013\u221e\u2013\u00aa\u2013\u00e6\u2014\u00c5\u2014\u00e5 \u2014\u00c9\u2013\u2264\u2013\u00b5\u2013\u00aa\u2013\u220f\u2014\u00e1\u2013\u220f\u2014\u00c7\u2014\u00e5 \u2013\u2211\u2013\u03a9\u2013\u221e\u2014\u00e1\u2013\u00b5\u2013\u03a9\u2013\u220f\u2013\u00b5 \u2013\u00ba\u2013\u03a9\u2013\u00e6\u2013\u2265\u2013\u00e6\u2014\u00e7\u2014\u00c7\u2013\u221e\u2013\u00f8\u2013\u03a9\u2013\u00e6\u2013\u03c0 \u2013\u221e\u2014\u00e1\u2013\u220f\u2013\u2264\u2013\u222b\u2013\u220f"));
                                }
                            }
                        }
                );
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                    callback.onError(achievementId, new MCSNotLoggedInException());
                } else {
                    callback.onError(achievementId, new MCSGoogleConnectionException(connectionResult));
                }
            }

            @Override
            public void onError(MCSocialException e) {
                // Errors raised by the queue are passed through unchanged, only tagged with this
                // operation's id.
                callback.onError(achievementId, e);
            }
        };

        mQueue.add(operation);
    }

    /**
     * Delegates by id, so reveal and the string overload behave the same.
     */
    public void reveal(final MCSAchievement achievement, final AchievementCallback callback) {
        this.reveal(achievement.achievementId(), callback);
    }

    /**
     * Same result handling as increment: success or status code 5 with a matching id calls
     * onSuccess, and everything else calls onError with code -1.
     */
    public void reveal(final String achievementId, final AchievementCallback callback) {
        final MCSGoogleQueue.GoogleUIOperation operation = new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Achievements.revealImmediate(client, achievementId).setResultCallback(
                        new ResultCallback<Achievements.UpdateAchievementResult>() {
                            @Override
                            public void onResult(Achievements.UpdateAchievementResult result) {
                                if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == 5) {
                                    if (result.getAchievementId().equals(achievementId)) {
                                        callback.onSuccess(achievementId);
                                    }
                                } else {
                                    callback.onError(achievementId, new MCSocialException(-1, "\u2013\u00f9\u2013\u00b5 \u2014\u00c9\u2013\u00a5\u2013\u221e\u2013\u00aa\u2013\u00e6\u2014\u00c5\u2014\u00e5 \u2013\u221e\u2014\u00e1\u2013\u220f\u2013\u2264\u2013\u222b\u2014\u00c9 \u2014\u00c5\u2013\u00a5\u2013\u00b5\u2013\u00aa\u2013\u221e\u2014\u00c7\u2014\u00e5 \u2013\u2264\u2013\u220f\u2013\u00a5\u2013\u220f\u2013\u00ba\u2013\u00e6\u2013\u03c0 \u2013\u00a5\u2013\u00aa\u2014\u00e8 \u2013\u220f\u2013\u2265\u2014\u00c4\u2013\u00e6\u2013\u222b\u2013\u221e"));
                                }
                            }
                        }
                );
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                    callback.onError(achievementId, new MCSNotLoggedInException());
                } else {
                    callback.onError(achievementId, new MCSGoogleConnectionException(connectionResult));
                }
            }

            @Override
            public void onError(MCSocialException e) {
                callback.onError(achievementId, e);
            }
        };

        mQueue.add(operation);
    }

    public void setSteps(MCSAchievement achievement, int steps, AchievementCallback callback) {
        this.setSteps(achievement.achievementId(), steps, callback);
    }

    /**
     * Sets the step count through setStepsImmediate, unlike increment, which adds steps; steps is
     * passed on unchecked.
     */
    public void setSteps(final String achievementId, final int steps, final AchievementCallback callback) {
        final MCSGoogleQueue.GoogleUIOperation operation = new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Achievements.setStepsImmediate(client, achievementId, steps).setResultCallback(
                        new ResultCallback<Achievements.UpdateAchievementResult>() {
                            @Override
                            public void onResult(Achievements.UpdateAchievementResult result) {
                                // The same acceptance rule as increment and reveal: isSuccess() or
                                // status code 5, and then only when the returned id matches.
                                if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == 5) {
                                    if (result.getAchievementId().equals(achievementId)) {
                                        callback.onSuccess(achievementId);
                                    }
                                } else {
                                    callback.onError(achievementId, new MCSocialException(-1, "\u2013\u00f9\u2013\u00b5 \u2014\u00c9\u2013\u00a5\u2013\u221e\u2013\u00aa\u2013\u00e6\u2014\u00c5\u2014\u00e5 \u2014\u00c9\u2014\u00c5\u2014\u00c7\u2013\u221e\u2013\u03a9\u2013\u00e6\u2013\u2264\u2013\u220f\u2014\u00c7\u2014\u00e5 \u2013\u2211\u2013\u03a9\u2013\u221e\u2014\u00e1\u2013\u00b5\u2013\u03a9\u2013\u220f\u2013\u00b5 \u2013\u00ba\u2013\u03a9\u2013\u00e6\u2013\u2265\u2013\u00e6\u2014\u00e7\u2014\u00c7\u2013\u221e\u2013\u00f8\u2013\u03a9\u2013\u00e6\u2013\u03c0 \u2013\u221e\u2014\u00e1\u2013\u220f\u2013\u2264\u2013\u222b\u2013\u220f"));
                                }
                            }
                        }
                );
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                    callback.onError(achievementId, new MCSNotLoggedInException());
                } else {
                    callback.onError(achievementId, new MCSGoogleConnectionException(connectionResult));
                }
            }

            @Override
            public void onError(MCSocialException e) {
                callback.onError(achievementId, e);
            }
        };

        mQueue.add(operation);
    }

    /**
     * Starts the system achievements screen; callback is used only for connection and queue
     * errors.
     */
    public void showAll(final ShowAchievementsCallback callback) {
        final MCSGoogleQueue.GoogleUIOperation operation = new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                // With no current activity the intent is never started and no callback is called,
                // so the request ends with no signal either way.
                Activity activity = MCSLifecycle.currentActivity();
                if (activity != null) {
                    // Uses request code 1. Any result is returned to that activity's
                    // onActivityResult and not to this class.
                    activity.startActivityForResult(
                            Games.Achievements.getAchievementsIntent(client), 1);
                }
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                    callback.onError(new MCSNotLoggedInException());
                } else {
                    callback.onError(new MCSGoogleConnectionException(connectionResult));
                }
            }

            @Override
            public void onError(MCSocialException e) {
                callback.onError(e);
            }
        };

        mQueue.add(operation);
    }

    public void unlock(final MCSAchievement achievement, final AchievementCallback callback) {
        this.unlock(achievement.achievementId(), callback);
    }

    /**
     * Unlocks by id using the same pattern: queue the operation, run unlockImmediate, and route
     * the result through the shared status check.
     */
    public void unlock(final String achievementId, final AchievementCallback callback) {
        final MCSGoogleQueue.GoogleUIOperation operation = new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                Games.Achievements.unlockImmediate(client, achievementId).setResultCallback(
                        new ResultCallback<Achievements.UpdateAchievementResult>() {
                            @Override
                            public void onResult(Achievements.UpdateAchievementResult result) {
                                // Status code 5 is accepted as success here too; a result for a
                                // different id is dropped without calling either callback.
                                if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == 5) {
                                    if (result.getAchievementId().equals(achievementId)) {
                                        callback.onSuccess(achievementId);
                                    }
                                } else {
                                    callback.onError(achievementId, new MCSocialException(-1, "\u2013\u00f9\u2013\u00b5 \u2014\u00c9\u2013\u00a5\u2013\u221e\u2013\u00aa\u2013\u00e6\u2014\u00c5\u2014\u00e5 \u2014\u00c4\u2013\u221e\u2013\u2211\u2013\u00b1\u2013\u00aa\u2013\u00e6\u2013\u222b\u2013\u220f\u2014\u00c4\u2013\u00e6\u2013\u2264\u2013\u221e\u2014\u00c7\u2014\u00e5 \u2013\u221e\u2014\u00e1\u2013\u220f\u2013\u2264\u2013\u222b\u2014\u00c9"));
                                }
                            }
                        }
                );
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                        connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                    // Connection failures are mapped the same way as in every other operation in
                    // this class.
                    callback.onError(achievementId, new MCSNotLoggedInException());
                } else {
                    callback.onError(achievementId, new MCSGoogleConnectionException(connectionResult));
                }
            }

            @Override
            public void onError(MCSocialException e) {
                callback.onError(achievementId, e);
            }
        };

        mQueue.add(operation);
    }
}
