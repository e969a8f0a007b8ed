/*
 * Implements the MCSocial operations on top of the Facebook Android SDK's Session model. A lazily
 * created singleton exists only once an app id has been set through setParams or readSettings. It
 * builds and activates a session, reopening it if a cached token was loaded, and forwards activity
 * results to the active session. Each operation checks login first, then builds a Graph request
 * that is started on the main thread, or a web dialog shown through the UI helper, and reports the
 * outcome to the caller's callback. getFriendsIds fills a friend cache that getUsers reads and
 * logout clears.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MCSFacebook extends MCSocial {

	/**
	 * Stays null until instance() is called while an app id is configured.
	 */
	private static MCSFacebook mInstance = null;

	/**
	 * Read whenever a session is built. isEnabled requires it to be non-empty.
	 */
	private static String APP_ID;

	/**
	 * Extra login permissions placed ahead of the two basic ones. Stays null if never configured.
	 */
	private static String[] APP_ADDITIONAL_PERMISSIONS;

	/**
	 * Friends keyed by user id. getFriendsIds clears it at its start and refills it only on
	 * success, and logout clears it too. getUsers treats null as "not loaded yet".
	 */
	private Map<String, MCSUser> mFriends;

	private Context mContext;
	private final MCSUiThreadHelper mUiThread;

	/**
	 * Result of publishOpenGraphTimeline. Unlike the other callbacks, it receives no MCSocial
	 * argument.
	 */
	public interface OpenGraphCallback {
		public void onSuccess(MCSOpenGraphRequest request);

		public void onError(MCSocialException ex);
	}

	/**
	 * Returns null while no app id is configured, so callers must check. Synchronization keeps
	 * concurrent first calls from creating two instances.
	 */
	public static synchronized MCSFacebook instance() {
		if (mInstance == null && isEnabled())
			mInstance = new MCSFacebook();
		return mInstance;
	}

	/**
	 * The result listener is registered before any session opens, so login and permission activity
	 * results reach the active session. A CREATED_TOKEN_LOADED state means the shared-preferences
	 * cache held a token, which is reopened here with no callback attached.
	 */
	private MCSFacebook() {
		MCSLog.v("Facebook instance created");
		mContext = MCSocial.getAppContext();
		mUiThread = new MCSUiThreadHelper(mContext, this);
		MCSLifecycle.registerResultListener(new ActivityResultListener());
		Session session = createNewSession();
		// Попытка открытия активной сессии
		if (session.getState() == SessionState.CREATED_TOKEN_LOADED)
			session.openForRead(null);
	}

	/**
	 * Any still-open active session is closed before a new one, bound to APP_ID and the
	 * shared-preferences token cache, replaces it as the active session.
	 */
	private Session createNewSession() {
		// Закрытие предыдущей сессии
		final Session previousSession = Session.getActiveSession();
		if (previousSession != null && !previousSession.isClosed())
			previousSession.close();
		// Открытие новой сессии
		final Session session = new Session.Builder(mContext).setApplicationId(APP_ID)
				.setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(mContext)).build();
		Session.setActiveSession(session);
		return session;
	}

	static boolean isEnabled() {
		return (APP_ID != null && APP_ID.length() > 0);
	}

	/**
	 * Set these before instance() is first called, since sessions read APP_ID when built.
	 * permissions must be non-null; it is copied, so later edits to the caller's array have no
	 * effect.
	 */
	public static void setParams(String appId, String[] permissions) {
		MCSLog.v("MCSFacebook.setParams('%s', %s)", appId, permissions);
		APP_ID = appId;
		APP_ADDITIONAL_PERMISSIONS = Arrays.copyOf(permissions, permissions.length);
	}

	@Override
	public int socialId() {
		return FACEBOOK;
	}

	/**
	 * Any active session not in CREATED state is replaced with a new one. For example, after
	 * logout the session is CLOSED, so a new session is built; with no cached token it stays
	 * CREATED and the login flow starts.
	 */
	@Override
	public void login(final LoginCallback callback) {
		// This success is reported synchronously on the caller's thread, not through the UI
		// helper.
		if (isLoggedIn()) {
			callback.onSuccess(this);
			return;
		}

		// Если сессия уже начата - нужно закрыть предыдущую
		final Session session = (Session.getActiveSession().getState() != SessionState.CREATED) ? createNewSession() :
				Session.getActiveSession();

		// A fresh session that loaded a cached token opens with it below, and the callback hears
		// the outcome.
		if (session.getState() != SessionState.CREATED && session.getState() != SessionState.CREATED_TOKEN_LOADED)
			return;
		// Старт логина
		final Session.StatusCallback statusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// The listener ignores intermediate states and removes itself once it reports, so
				// later session changes do not call the login callback again.
				if (state.isOpened()) {
					session.removeCallback(this);
					callback.onSuccess(MCSFacebook.this);
				} else if (exception != null) {
					session.removeCallback(this);
					// A cancellation becomes MCSUserCancelException so callers can tell it apart
					// from other failures.
					callback.onError(MCSFacebook.this,
										(exception instanceof FacebookOperationCanceledException) ?
												new MCSUserCancelException(exception) :
												new MCSocialException(exception));
				}
			}
		};
		// The current activity hosts the login flow, and its result returns through
		// ActivityResultListener. SSO_WITH_FALLBACK tries the installed app first and falls back
		// to a web dialog.
		session.openForRead(new Session.OpenRequest(MCSLifecycle.currentActivity())
									.setCallback(statusCallback)
									.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK)
									.setPermissions(getLoginPermissions()));
	}

	/**
	 * Clears the token through the session and again through a caching strategy over the same
	 * preferences. Without an active session nothing happens, and the friend cache is kept.
	 */
	@Override
	public void logout() {
		final Session session = Session.getActiveSession();
		if (session == null) return;

		session.closeAndClearTokenInformation();
		(new SharedPreferencesTokenCachingStrategy(mContext)).clear();
		mFriends = null;
	}

	@Override
	public boolean isLoggedIn() {
		final Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	@Override
	public MCSAuthInfo getAuthInfo() {
		// Returns info even when the session is not open; it is null only when no active session
		// exists. Expiration milliseconds become seconds, for example 1700000000123 becomes
		// 1700000000.
		if (Session.getActiveSession() == null) return null;

		final String accessToken = Session.getActiveSession().getAccessToken();
		final long expiresTimestamp = Session.getActiveSession().getExpirationDate().getTime() / 1000;
		return new MCSAuthInfo(socialId(), accessToken, null, expiresTimestamp);
	}

	@Override
	public void getFriendsIds(final UserIdsCallback callback) {
		// The cache is dropped before the login check, so stale friends never outlive a refused or
		// failed request.
		mFriends = null;

		if (!isLoggedIn()) {
			mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
			return;
		}

		Request request = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				// On error the cache stays null. On success ids keep the server's order, and a
				// duplicate id overwrites its map entry but appears twice in the list.
				final FacebookRequestError error = response.getError();
				if (error != null) {
					callback.onError(MCSFacebook.this, MCSocialException.fromFacebook(error));
				} else if (users != null) {
					final List<String> usersList = new ArrayList<String>(users.size());
					mFriends = new Hashtable<String, MCSUser>();
					for (GraphUser user : users) {
						final MCSUser userNode = MCSFbUser.fromGraphUser(user);
						mFriends.put(userNode.userId(), userNode);
						usersList.add(userNode.userId());
					}
					callback.onSuccess(MCSFacebook.this, usersList);

					// Отправка информации о пользователях в аналитику
					MCSocialTracker.instance().sendFriends(MCSFacebook.this, usersList.size(), null);
				}
			}
		});

		final Bundle params = new Bundle();
		// Limits the user fields the Graph API returns for each friend.
		params.putString("fields", "name, first_name, last_name, middle_name, gender, birthday, location");
		request.setParameters(params);

		executeRequestUiIfNeeded(request);
	}

	@Override
	public void getUser(final String id, final UserCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
			return;
		}

		// Fetches the Graph object at "/" plus the id. An HTTP 400 carrying Graph error code 100
		// is reported as MCSNotFoundException for that id; any other error is converted
		// generically.
		final Request request = new Request(Session.getActiveSession(), "/" + id, null, HttpMethod.GET,
											new Request.Callback() {
												@Override
												public void onCompleted(Response response) {
													final FacebookRequestError error = response.getError();
													if (error != null) {
														if (error.getRequestStatusCode() == 400 &&
																error.getErrorCode() == 100) {
															callback.onError(MCSFacebook.this,
																				new MCSNotFoundException("user", id));
														} else {
															callback.onError(MCSFacebook.this,
																				MCSocialException.fromFacebook(error));
														}
													} else if (response.getGraphObject() != null) {
														// If the object cannot be viewed as a GraphUser, the
														// failure is logged and reported with the cause
														// attached.
														try {
															final GraphUser fbUser = response.getGraphObject()
																	.cast(GraphUser.class);
															callback.onSuccess(MCSFacebook.this,
																				MCSFbUser.fromGraphUser(fbUser));
														} catch (Exception e) {
															MCSLog.error("Fail to cast GraphObject to GraphUser inside getUser()", e);
															callback.onError(MCSFacebook.this,
																				new MCSocialException("\u2013\u00f9\u2013\u00b5 \u2014\u00c9\u2013\u00a5\u2013\u221e\u2013\u00aa\u2013\u00e6\u2014\u00c5\u2014\u00e5 \u2013\u00f8\u2013\u00e6\u2013\u00aa\u2014\u00c9\u2014\u00e1\u2013\u220f\u2014\u00c7\u2014\u00e5 \u2013\u00f8\u2013\u00e6\u2013\u00aa\u2014\u00e5\u2013\u2211\u2013\u00e6\u2013\u2264\u2013\u221e\u2014\u00c7\u2013\u00b5\u2013\u00aa\u2014\u00e8", e));
														}
													}
												}
											}
		);
		executeRequestUiIfNeeded(request);
	}

	@Override
	public void getUsers(final List<String> userIds, final UserListCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
			return;
		}

		// Served from the cache when it is loaded. Otherwise getFriendsIds runs first and refills
		// the cache, and the lookup happens in its success callback. Only friends can be found.
		if (mFriends != null) {
			final List<MCSUser> friends = getCachedFriends(userIds);
			mUiThread.invokeUserListSuccess(callback, friends);
		} else {
			getFriendsIds(new UserIdsCallback() {
				@Override
				public void onSuccess(MCSocial social, List<String> friendIds) {
					final List<MCSUser> friends = getCachedFriends(userIds);
					callback.onSuccess(social, friends);
				}

				@Override
				public void onError(MCSocial social, MCSocialException ex) {
					callback.onError(social, ex);
				}
			});
		}
	}

	/**
	 * Keeps the order of userIds and silently skips ids missing from the cache, so the result may
	 * be shorter than userIds. A duplicate id yields a duplicate entry, and an empty list yields
	 * an empty list.
	 */
	private List<MCSUser> getCachedFriends(List<String> userIds) {
		final List<MCSUser> users = new ArrayList<MCSUser>(userIds.size());
		if (mFriends != null) {
			for (String id : userIds) {
				if (mFriends.containsKey(id))
					users.add(mFriends.get(id));
			}
		}
		return users;
	}

	@Override
	public void getCurrentUser(final UserCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
			return;
		}

		// Requests the logged-in user. Analytics get the user only after the caller has been
		// notified.
		Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					callback.onError(MCSFacebook.this, MCSocialException.fromFacebook(error));
				} else if (user != null) {
					final MCSFbUser fbUser = MCSFbUser.fromGraphUser(user);
					callback.onSuccess(MCSFacebook.this, fbUser);

					// Отправка информации о текущем пользователе в аналитику
					MCSocialTracker.instance().sendUserInfo(MCSFacebook.this, fbUser);
				}
			}
		});

		executeRequestUiIfNeeded(request);
	}

	@Override
	public void postOnUserWall(final MCSPost post, final String userId, final PostOnWallCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokePostError(callback, new MCSNotLoggedInException());
			return;
		}

		final Bundle params = getPostParameters(post, userId);

		final WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(MCSLifecycle.currentActivity(),
																Session.getActiveSession(),
																params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle bundle, FacebookException error) {
				if (error == null) {
					final String postId = bundle.getString("post_id");
					// A completed dialog without a post_id is treated as the user closing it.
					if (postId != null) {
						post.setId(postId);
						post.setSocialId(FACEBOOK);
						callback.onSuccess(MCSFacebook.this, post);

						// Отправка информации о публикации в аналитику
						MCSocialTracker.instance().trackPost(MCSFacebook.this, post);
					} else {
						// Cancel
						callback.onError(MCSFacebook.this, new MCSUserCancelException());
					}
				} else if (error instanceof FacebookOperationCanceledException) {
					callback.onError(MCSFacebook.this, new MCSUserCancelException(error));
				} else {
					callback.onError(MCSFacebook.this, new MCSocialException("\u2013\u00f9\u2013\u00b5 \u2014\u00c9\u2013\u00a5\u2013\u221e\u2013\u00aa\u2013\u00e6\u2014\u00c5\u2014\u00e5 \u2013\u00e6\u2014\u00c7\u2013\u00f8\u2014\u00c4\u2013\u221e\u2013\u2264\u2013\u220f\u2014\u00c7\u2014\u00e5 \u2013\u00f8\u2013\u00e6\u2014\u00c5\u2014\u00c7. \u2013\u00ed\u2013\u00e6\u2013\u2211\u2013\u00ba\u2013\u00e6\u2013\u2202\u2013\u03a9\u2013\u00e6 \u2013\u2264\u2013\u00e6\u2013\u2211\u2013\u03a9\u2013\u220f\u2013\u222b\u2013\u00aa\u2013\u220f \u2013\u00f8\u2014\u00c4\u2013\u00e6\u2013\u00b1\u2013\u00aa\u2013\u00b5\u2013\u00ba\u2014\u00e3 \u2014\u00c5 \u2014\u00c5\u2013\u00b5\u2014\u00c7\u2014\u00e5\u2014\u00e9.", error));
				}
			}
		});

		mUiThread.invokeCustom(new Runnable() {
			@Override
			public void run() {
				builder.build().show();
			}
		});
	}


	/**
	 * Copies only the post's non-null fields. imageURL goes under "picture", the bitmap as PNG
	 * bytes under "photo", and userId under "to". A post with only message and link yields just
	 * those two keys.
	 */
	private static Bundle getPostParameters(MCSPost post, String userId) {
		final Bundle params = new Bundle();
		if (post.message != null) params.putString("message", post.message);
		if (post.name != null) params.putString("name", post.name);
		if (post.caption != null) params.putString("caption", post.caption);
		if (post.description != null) params.putString("description", post.description);
		if (post.link != null) params.putString("link", post.link);
		if (post.imageURL != null) params.putString("picture", post.imageURL);
		if (post.image != null) params.putByteArray("photo", getImageBytes(post.image));
		if (userId != null) params.putString("to", userId);
		return params;
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		postOnUserWall(post, null, callback);
	}

	/**
	 * Publishes without a dialog. The request is built off the main thread because it may
	 * PNG-encode a bitmap. If publish_actions has not been granted, it is requested before the
	 * request runs.
	 */
	@Override
	public void postOnWall(final MCSPost post, final PostOnWallCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokePostError(callback, new MCSNotLoggedInException());
			return;
		}

		final Request.Callback requestCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					callback.onError(MCSFacebook.this, MCSocialException.fromFacebook(error));
				} else if (response.getGraphObject() != null) {
					// The Graph response's "id" becomes the post id.
					post.setId((String) response.getGraphObject().getProperty("id"));
					post.setSocialId(FACEBOOK);
					callback.onSuccess(MCSFacebook.this, post);

					// Отправка информации о публикации в аналитику
					MCSocialTracker.instance().trackPost(MCSFacebook.this, post);
				}
			}
		};

		MCSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				// Предварительная подготовка данных поста в фоновом режиме
				final Request request;
				// A post with an image goes to /me/photos, and any other post goes to /me/feed.
				if (post.image != null) {
					request = getPostWithImageRequest(Session.getActiveSession(), post, requestCallback);
				} else {
					request = getPostWithUrlRequest(Session.getActiveSession(), post, requestCallback);
				}

				// Проверка наличия разрешения для запроса публикации данных на стене
				final List<String> permissions = Session.getActiveSession().getPermissions();
				if (permissions.contains("publish_actions")) {
					executeRequestUiIfNeeded(request);
				} else {
					executeRequestWithPublishPermission(request, callback);
				}
			}
		});
	}

	/**
	 * Sends only the message and the image bytes; name, caption, description, link and imageURL
	 * are dropped for photo posts.
	 */
	private Request getPostWithImageRequest(Session session, MCSPost post, Request.Callback callback) {
		final Bundle params = new Bundle();
		if (post.message != null) params.putString("message", post.message);
		if (post.image != null) params.putByteArray("picture", getImageBytes(post.image));
		return new Request(session, "/me/photos", params, HttpMethod.POST, callback);
	}

	private Request getPostWithUrlRequest(Session session, MCSPost post, Request.Callback callback) {
		final Bundle params = getPostParameters(post, null);
		return new Request(session, "/me/feed", params, HttpMethod.POST, callback);
	}

	/**
	 * executeAsync is always started from the main thread. It is called directly there, or posted
	 * through the UI helper from any other thread.
	 */
	private void executeRequestUiIfNeeded(final Request request) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			// Выполнение в текущем (UIThread) потоке
			request.executeAsync();
		} else {
			mUiThread.invokeCustom(new Runnable() {
				@Override
				public void run() {
					request.executeAsync();
				}
			});
		}
	}

	/**
	 * Asks the current activity's user to grant publish_actions. Only failures reach this
	 * callback; success is reported by the request's own callback once it runs.
	 */
	private void executeRequestWithPublishPermission(final Request request, final MCSocial.ErrorCallback callback) {
		final Session.NewPermissionsRequest newPermissionsRequest =
				new Session.NewPermissionsRequest(MCSLifecycle.currentActivity(), Arrays.asList("publish_actions"));

		final Session.StatusCallback statusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// The request runs as soon as the session reports open without an exception (a
				// declined or cancelled prompt leaves the session open with one). The granted
				// permissions are not checked again here. The listener removes itself, as login's
				// does, so later state changes (a logout) neither repeat the request nor report a cancel.
				if (session != null) {
					session.removeCallback(this);
				}
				if (session != null && session.isOpened() && exception == null) {
					request.executeAsync();
				} else if (exception != null) {
					// A cancellation is reported as MCSUserCancelException; any other exception is
					// wrapped.
					callback.onError(MCSFacebook.this,
										(exception instanceof FacebookOperationCanceledException) ?
												new MCSUserCancelException(exception) :
												new MCSocialException(exception));
				} else {
					// A report with no exception and no open session is also treated as a cancel.
					callback.onError(MCSFacebook.this, new MCSUserCancelException());
				}
			}
		};
		newPermissionsRequest.setCallback(statusCallback);
		Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
	}

	/**
	 * Namespace and action must be non-empty, and the user must be logged in. Each failure is
	 * delivered on the UI thread. Posts to "me/namespace:action", for example namespace "game" and
	 * action "win" give "me/game:win". The returned id is stored in request.requestId before
	 * onSuccess.
	 */
	public void publishOpenGraphTimeline(final MCSOpenGraphRequest request, final OpenGraphCallback callback) {
		if (request.namespace == null || request.namespace.length() == 0) {
			invokeOpenGraphErrorUIIfNeeded(callback, new MCSIncompleteDataException(MCSOpenGraphRequest.class.getSimpleName(),
																						"namespace"));
			return;
		}
		if (request.action == null || request.action.length() == 0) {
			invokeOpenGraphErrorUIIfNeeded(callback, new MCSIncompleteDataException(MCSOpenGraphRequest.class.getSimpleName(),
																						"action"));
			return;
		}
		if (!isLoggedIn()) {
			invokeOpenGraphErrorUIIfNeeded(callback, new MCSNotLoggedInException());
			return;
		}

		final Bundle params = new Bundle();
		// Each entry becomes a string parameter, so request.params must be non-null.
		for (Map.Entry<String, String> entry : request.params.entrySet()) {
			params.putString(entry.getKey(), entry.getValue());
		}

		final String requestName = String.format("me/%s:%s", request.namespace, request.action);
		final Request fbRequest = new Request(Session.getActiveSession(), requestName, params, HttpMethod.POST,
												new Request.Callback() {
													@Override
													public void onCompleted(Response response) {
														final FacebookRequestError error =
																response.getError();
														if (error != null) {
															callback.onError(MCSocialException
																					 .fromFacebook(error));
														} else {
															request.requestId =
																	(String) response.getGraphObject()
																			.getProperty("id");
															callback.onSuccess(request);
														}
													}
												}
		);
		executeRequestUiIfNeeded(fbRequest);
	}

	/**
	 * Always posts through the helper, even when already on the UI thread.
	 */
	private void invokeOpenGraphErrorUIIfNeeded(final OpenGraphCallback callback, final MCSocialException ex) {
		mUiThread.invokeCustom(new Runnable() {
			@Override
			public void run() {
				callback.onError(ex);
			}

		});
	}

	/**
	 * A non-empty message is required. Recipients are comma-joined, for example ids 1 and 2 give
	 * "1,2", and frictionless is sent only when recipients are listed.
	 */
	@Override
	public void sendInvite(final MCSInvite invite, final InviteCallback callback) {
		if (invite.message == null || invite.message.length() == 0) {
			mUiThread.invokeInviteError(callback, new MCSIncompleteDataException(MCSInvite.class.getSimpleName(),
																					"message"));
			return;
		}
		if (!isLoggedIn()) {
			mUiThread.invokeInviteError(callback, new MCSNotLoggedInException());
			return;
		}

		final Bundle params = new Bundle();
		params.putString("message", invite.message);
		if (invite.data != null)
			params.putString("data", invite.data);
		if (invite.userIdsToInvite() != null && invite.userIdsToInvite().size() > 0) {
			// Адресаты приглашения
			params.putString("to", MCSUtils.listToString(invite.userIdsToInvite(), ","));
			params.putString("frictionless", (invite.frictionless ? "1" : "0"));
		}

		final WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(MCSLifecycle.currentActivity(),
																	Session.getActiveSession(),
																	params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle bundle, FacebookException error) {
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						callback.onError(MCSFacebook.this, new MCSUserCancelException(error));
					} else {
						callback.onError(MCSFacebook.this, new MCSocialException("\u2013\u00fb\u2014\u00e0\u2013\u220f\u2013\u00b1\u2013\u222b\u2013\u221e \u2014\u00c5\u2013\u00b5\u2014\u00c7\u2013\u220f", error));
					}
				} else {
					// Parsing dialog output
					final String requestId = bundle.getString("request");
					// A dialog result without a request id means the user closed it, so it is
					// reported as a cancel.
					if (requestId != null) {
						invite.setInviteId(requestId);
						invite.setInvitedUserIds(parseInvitedUserIds(bundle));
						invite.setSocialId(FACEBOOK);
						callback.onSuccess(MCSFacebook.this, invite);

						// Отправка информации о приглашении в аналитику
						MCSocialTracker.instance().trackInvite(MCSFacebook.this, invite);
					} else {
						callback.onError(MCSFacebook.this, new MCSUserCancelException());
					}
				}
			}
		});

		mUiThread.invokeCustom(new Runnable() {
			@Override
			public void run() {
				builder.build().show();
			}
		});
	}

	/**
	 * Reads "to[0]", "to[1]" and so on until the first missing key, so a gap ends the scan. An
	 * empty bundle yields an empty list.
	 */
	private static List<String> parseInvitedUserIds(final Bundle dialogBundle) {
		final List<String> ids = new ArrayList<String>();
		String id;
		while ((id = dialogBundle.getString("to[" + ids.size() + "]")) != null)
			ids.add(id);
		return ids;
	}

	/**
	 * PNG is lossless, so the quality value has no effect. The whole bitmap is encoded in memory.
	 */
	private static byte[] getImageBytes(Bitmap image) {
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Builds a new list on each call: configured extras, then public_profile and user_friends. For
	 * example, extras of just "email" give email, public_profile, user_friends, and duplicates are
	 * not removed.
	 */
	static List<String> getLoginPermissions() {
		final List<String> perms;
		if (APP_ADDITIONAL_PERMISSIONS != null) {
			perms = new ArrayList<String>(Arrays.asList(APP_ADDITIONAL_PERMISSIONS));
		} else {
			perms = new ArrayList<String>(2);
		}
		perms.add("public_profile");
		perms.add("user_friends");
		return perms;
	}


	/**
	 * Static, so it keeps no reference to the instance. Every activity result goes to the active
	 * session, which is what completes login and permission prompts.
	 */
	private static final class ActivityResultListener implements MCSLifecycle.ActivityResultListener {
		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}


	/**
	 * Reads a "Facebook" element and writes the static fields directly, bypassing setParams.
	 * AdditionalPermissions is split on commas without trimming, so "a, b" yields "a" and " b".
	 * The parser must be on the start tag, and the element may hold no child elements, because the
	 * matching end tag must come next.
	 */
	static class ExternalSDK implements MCSConfig.ExternalSDK {

		@Override
		public String getSdkName() {
			return "Facebook";
		}

		@Override
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			final String sdkName = getSdkName();
			parser.require(XmlPullParser.START_TAG, null, sdkName);
			final int attCount = parser.getAttributeCount();
			// Идентификатор и дополнительные разрешения Facebook приложения
			for (int i = 0; i < attCount; i++) {
				final String name = parser.getAttributeName(i);
				final String value = parser.getAttributeValue(i);
				if ("AppId".equals(name)) {
					MCSFacebook.APP_ID = value;
				}
				if ("AdditionalPermissions".equals(name)) {
					MCSFacebook.APP_ADDITIONAL_PERMISSIONS = value.split(",");
				}
			}
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, null, sdkName);

		}

	}

}
