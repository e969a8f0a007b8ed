/*
 * Builds a fresh twitter4j client for each job from the static consumer settings and the stored
 * token, so login state is simply whether a token is saved. execute checks that token on the
 * caller's thread, runs the job in the background and maps TwitterException through
 * MCSocialException.fromTwitter; jobs post their own successes. getUsers sends each chunk of ids
 * as its own job and gathers the chunks in an MCSUserListBuffer, and getIds walks the follower or
 * following cursor pages into one list. Posting composes the tweet text from message and link and
 * attaches the bitmap as PNG media.
 */
package com.my.mcsocial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import twitter4j.IDs;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter backend (social id 2) on twitter4j, configured by setParams or the <Twitter> element of
 * MCSocial.xml. Login goes through MCSTwitterDialog; the token and its secret are kept in
 * SharedPreferences. Calls run in the background and report on the main thread.
 */
public class MCSTwitter extends MCSocial {

	/**
	 * Most ids that users/lookup takes at once.
	 */
	private static final int USERS_MAX_COUNT = 100;
	/**
	 * Preferences file holding the keys token and secret.
	 */
	private static final String PREFERENCES = "MCSTwitter";

	/**
	 * Set by setParams or by readSettings; login and every job read them when they run, so later
	 * changes affect later calls.
	 */
	private static String CONSUMER_KEY, CONSUMER_SECRET, CALLBACK_URL;
	/**
	 * Created once, and kept even if the parameters later become empty.
	 */
	private static MCSTwitter mInstance;

	private final Context mContext;
	private final MCSUiThreadHelper mUiThread;

	private interface TwitterJob {
		void run(Twitter twitter) throws TwitterException;
	}

	/**
	 * Returns null until every parameter is set.
	 */
	public static synchronized MCSTwitter instance() {
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSTwitter();
		}
		return mInstance;
	}

	static boolean isEnabled() {
		return CONSUMER_KEY != null && CONSUMER_KEY.length() > 0
				&& CONSUMER_SECRET != null && CONSUMER_SECRET.length() > 0
				&& CALLBACK_URL != null && CALLBACK_URL.length() > 0;
	}

	/**
	 * Does not touch an existing instance; only the static values change.
	 */
	public static void setParams(String consumerKey, String consumerSecret, String callbackUrl) {
		MCSLog.v("MCSTwitter.setParams('%s')", consumerKey);
		CONSUMER_KEY = consumerKey;
		CONSUMER_SECRET = consumerSecret;
		CALLBACK_URL = callbackUrl;
	}

	private MCSTwitter() {
		mContext = getAppContext();
		mUiThread = new MCSUiThreadHelper(mContext, this);
	}

	private SharedPreferences preferences() {
		return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	@Override
	public int socialId() {
		return TWITTER;
	}

	@Override
	public boolean isLoggedIn() {
		// No expiry is checked: any stored token counts as logged in.
		return getAuthInfo() != null;
	}

	@Override
	public void login(final LoginCallback callback) {
		if (isLoggedIn()) {
			mUiThread.invokeLoginSuccess(callback);
			return;
		}
		new MCSTwitterDialog(MCSLifecycle.currentActivity(), CONSUMER_KEY, CONSUMER_SECRET, CALLBACK_URL)
				.setListener(new MCSTwitterDialog.LoginListener() {
					@Override
					public void onSuccess(MCSTwitterAuthInfo authInfo) {
						// Saved with commit before the callback so that calls made from onSuccess
						// already find the token.
						preferences().edit().putString("token", authInfo.accessToken())
								.putString("secret", authInfo.tokenSecret()).commit();
						callback.onSuccess(MCSTwitter.this);
						MCSocialTracker.instance().trackLogin(MCSTwitter.this);
					}

					@Override
					public void onError(MCSocialException error) {
						callback.onError(MCSTwitter.this, error);
					}
				}).show();
	}

	@Override
	public void logout() {
		preferences().edit().clear().commit();
	}

	@Override
	public MCSAuthInfo getAuthInfo() {
		String token = preferences().getString("token", null);
		return token == null ? null : new MCSTwitterAuthInfo(token, preferences().getString("secret", null));
	}

	/**
	 * Runs the job in the background with a client for the logged-in user; its failure goes to the
	 * callback.
	 */
	private void execute(final ErrorCallback callback, final TwitterJob job) {
		// Read on the caller's thread; the job uses this snapshot even if logout happens while it
		// runs.
		final MCSAuthInfo authInfo = getAuthInfo();
		if (authInfo == null) {
			mUiThread.invokeError(callback, new MCSNotLoggedInException());
			return;
		}
		MCSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// No client is cached; each job builds one from the current consumer key and
					// secret plus the snapshot token.
					job.run(new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(CONSUMER_KEY)
							.setOAuthConsumerSecret(CONSUMER_SECRET).setOAuthAccessToken(authInfo.accessToken())
							.setOAuthAccessTokenSecret(authInfo.tokenSecret()).build()).getInstance());
				} catch (TwitterException e) {
					mUiThread.invokeError(callback, MCSocialException.fromTwitter(e));
				}
			}
		});
	}

	@Override
	public void getCurrentUser(final UserCallback callback) {
		execute(callback, new TwitterJob() {
			@Override
			public void run(Twitter twitter) throws TwitterException {
				MCSTwitterUser user = MCSTwitterUser.fromTwitterUser(twitter.verifyCredentials());
				mUiThread.invokeUserSuccess(callback, user);
				MCSocialTracker.instance().sendUserInfo(MCSTwitter.this, user);
			}
		});
	}

	@Override
	public void getUser(final String uid, final UserCallback callback) {
		execute(callback, new TwitterJob() {
			@Override
			public void run(Twitter twitter) throws TwitterException {
				try {
					// A uid that is not a number and a 404 both become "user not found"; other
					// Twitter errors are rethrown for execute to report.
					mUiThread.invokeUserSuccess(callback, MCSTwitterUser.fromTwitterUser(twitter.showUser(Long.parseLong(uid))));
				} catch (TwitterException e) {
					if (e.getStatusCode() != 404) {
						throw e;
					}
					mUiThread.invokeUserError(callback, new MCSNotFoundException("user", uid));
				} catch (NumberFormatException e) {
					mUiThread.invokeUserError(callback, new MCSNotFoundException("user", uid));
				}
			}
		});
	}

	/**
	 * Looks the users up in parts of USERS_MAX_COUNT ids; ids that name no user are left out.
	 */
	@Override
	public void getUsers(final List<String> uids, final UserListCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
			return;
		}
		// Ceiling division: 250 ids give (250 + 99) / 100 = 3 parts, and an empty list gives 0,
		// for which the buffer posts an empty success at once.
		int parts = (uids.size() + USERS_MAX_COUNT - 1) / USERS_MAX_COUNT;
		final MCSUserListBuffer buffer = new MCSUserListBuffer(parts, callback, mUiThread);
		for (int from = 0; from < uids.size(); from += USERS_MAX_COUNT) {
			final List<String> part = uids.subList(from, Math.min(from + USERS_MAX_COUNT, uids.size()));
			// Each part is its own execute, so it runs on its own thread, and the buffer appends
			// users in the order the parts finish.
			execute(callback, new TwitterJob() {
				@Override
				public void run(Twitter twitter) throws TwitterException {
					// Non-numeric ids are dropped: the part ["12", "x", "34"] yields {12, 34} with
					// count 2, and copyOf trims the unused slot.
					long[] ids = new long[part.size()];
					int count = 0;
					for (String uid : part) {
						try {
							ids[count] = Long.parseLong(uid);
							count++;
						} catch (NumberFormatException e) {
							// No number: it names no user.
						}
					}
					List<MCSUser> users = new ArrayList<MCSUser>();
					try {
						// With no numeric id no request is made, and the part still counts down
						// the buffer with an empty list.
						for (User user : count > 0 ? twitter.lookupUsers(Arrays.copyOf(ids, count)) : Collections.<User>emptyList()) {
							users.add(MCSTwitterUser.fromTwitterUser(user));
						}
					} catch (TwitterException e) {
						// 404: none of the ids names a user.
						if (e.getStatusCode() != 404) {
							buffer.onError(MCSocialException.fromTwitter(e));
							// Returns so that a failed part is not also counted as a success.
							return;
						}
					}
					buffer.addUsers(users);
				}
			});
		}
	}

	@Override
	public void getFriendsIds(UserIdsCallback callback) {
		getFollowingsIds(callback);
	}

	public void getFollowersIds(UserIdsCallback callback) {
		getIds(false, callback);
	}

	public void getFollowingsIds(UserIdsCallback callback) {
		getIds(true, callback);
	}

	private void getIds(final boolean followings, final UserIdsCallback callback) {
		execute(callback, new TwitterJob() {
			@Override
			public void run(Twitter twitter) throws TwitterException {
				List<String> userIds = new ArrayList<String>();
				// twitter4j's cursor starts at -1, and a next cursor of 0 means the last page has
				// been read.
				long cursor = -1;
				do {
					IDs ids = followings ? twitter.getFriendsIDs(cursor) : twitter.getFollowersIDs(cursor);
					for (long id : ids.getIDs()) {
						userIds.add(String.valueOf(id));
					}
					cursor = ids.getNextCursor();
				} while (cursor != 0);
				mUiThread.invokeUserIdsSuccess(callback, userIds);
				// Only followings are reported to the tracker as friends.
				if (followings) {
					MCSocialTracker.instance().sendFriends(MCSTwitter.this, userIds.size(), null);
				}
			}
		});
	}

	/**
	 * Tweets the message and the link, with the image as media when the post has one.
	 */
	@Override
	public void postOnWall(final MCSPost post, final PostOnWallCallback callback) {
		execute(callback, new TwitterJob() {
			@Override
			public void run(Twitter twitter) throws TwitterException {
				// Message "Hi" with link L gives "Hi L"; a link alone gives L; neither gives an
				// empty text.
				String text = post.message != null ? post.message : "";
				if (post.link != null) {
					text = text.length() > 0 ? text + " " + post.link : post.link;
				}
				StatusUpdate update = new StatusUpdate(text);
				if (post.image != null) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					// The bitmap is encoded to PNG in memory and uploaded as media named
					// image.png.
					post.image.compress(Bitmap.CompressFormat.PNG, 100, png);
					update.media("image.png", new ByteArrayInputStream(png.toByteArray()));
				}
				Status status = twitter.updateStatus(update);
				post.setId(String.valueOf(status.getId()));
				post.setSocialId(TWITTER);
				mUiThread.invokePostSuccess(callback, post);
				MCSocialTracker.instance().trackPost(MCSTwitter.this, post);
			}
		});
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		// No dialog is shown; this is a plain postOnWall.
		postOnWall(post, callback);
	}

	@Override
	public void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback) {
		// Reported through the callback, not thrown.
		mUiThread.invokeUnsupported(callback, "Twitter", "postOnUserWall");
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "sendInvite");
	}

	static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public String getSdkName() {
			return "Twitter";
		}

		@Override
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Only attributes that are present overwrite a value, so values from setParams stay
			// for any that are missing.
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			if (settings.containsKey("ConsumerKey")) {
				CONSUMER_KEY = settings.get("ConsumerKey");
			}
			if (settings.containsKey("ConsumerSecret")) {
				CONSUMER_SECRET = settings.get("ConsumerSecret");
			}
			if (settings.containsKey("CallbackUrl")) {
				CALLBACK_URL = settings.get("CallbackUrl");
			}
		}
	}
}
