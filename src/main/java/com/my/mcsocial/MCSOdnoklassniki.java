/*
 * Adapts the Odnoklassniki SDK to the MCSocial interface as a lazily created singleton, configured
 * by static app keys from setParams or from XML settings. User, friend and invite operations first
 * check login, then queue an OkOperation on MCSOkQueue. Its execute runs the SDK request, and its
 * onSuccess or onError parses the JSON and forwards the result through MCSUiThreadHelper. getUsers
 * splits ids into parts of at most 100 that all feed one MCSUserListBuffer. The queue starts on
 * construction and is then started or stopped as MCSLifecycle reports an activity or none, while
 * login drives the SDK token flow through a one-shot listener.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

public class MCSOdnoklassniki extends MCSocial {
    /**
     * Largest number of ids sent in one users.getInfo request from getUsers.
     */
    private static final int USERS_MAX_COUNT = 100;
    /**
     * Fields requested for every user, which MCSOkUser.fromJsonObject then reads.
     */
    private static final String USER_FIELDS =
            "UID,FIRST_NAME,LAST_NAME,NAME,GENDER,BIRTHDAY,pic50x50,pic128x128,pic190x190,pic640x480,LOCATION";
    /**
     * Must be set through setParams or ExternalSDK.readSettings before the first instance() call,
     * because the constructor passes them to the SDK.
     */
    private static String APP_ID, APP_PUBLIC_KEY, APP_SECRET_KEY;
    private static MCSOdnoklassniki mInstance;

    private final Context mContext;
    private final MCSOkQueue mQueue;
    private final MCSUiThreadHelper mUiThread;
    private final Odnoklassniki mOdnoklassniki;

    /**
     * Converts list of user ids from response JSON to list of strings.
     *
     * @param response JSON returned by Odnoklassniki.
     * @return list of ids.
     */
    private List<String> extractIds(JSONObject response) {
        // If "array" is missing or not an array, ids stays null rather than empty, and
        // getFriendsIds treats null as a failure.
        List<String> ids = null;
        try {
            JSONArray idArray = response.getJSONArray("array");
            ids = new ArrayList<String>(idArray.length());
            for (int i = 0; i < idArray.length(); i++) {
                String id = idArray.getString(i);
                ids.add(id);
            }
        } catch (JSONException e) {
            MCSLog.error("Fail to parse friend id list from Odnoklassniki", e);
        }
        return ids;
    }

    public static synchronized MCSOdnoklassniki instance() {
        // Returns null while any key is unset or empty. After the instance exists, later key
        // changes do not rebuild it.
        if (null == mInstance && isEnabled()) {
            mInstance = new MCSOdnoklassniki();
        }
        return mInstance;
    }

    static boolean isEnabled() {
        // Enabled only when all three keys are non-null and non-empty.
        return APP_ID != null && APP_ID.length() > 0
                && APP_PUBLIC_KEY != null && APP_PUBLIC_KEY.length() > 0
                && APP_SECRET_KEY != null && APP_SECRET_KEY.length() > 0;
    }

    public static void setParams(String appId, String appPublicKey, String appSecretKey) {
        // The secret key is replaced with a placeholder in the log line.
        MCSLog.v("MCSOdnoklassniki.setParams('%s', '%s', '%s')", appId, appPublicKey, "<hidden>");
        APP_ID = appId;
        APP_PUBLIC_KEY = appPublicKey;
        APP_SECRET_KEY = appSecretKey;
    }

    /**
     * Converts JSON-response from Odnoklassniki to list of users.
     *
     * @param response JSON returned by Odnoklassniki API.
     * @return list of users.
     * @throws JSONException if fail to parse JSON.
     */
    private List<MCSUser> userListFromApiResponse(JSONObject response) throws JSONException {
        // Throws JSONException if "array" is missing; each element is parsed by
        // MCSOkUser.fromJsonObject, and input order is kept.
        JSONArray userArray = response.getJSONArray("array");
        List<MCSUser> users = new ArrayList<MCSUser>(userArray.length());
        for (int i = 0; i < userArray.length(); i++) {
            JSONObject userInfo = userArray.getJSONObject(i);
            MCSUser user = MCSOkUser.fromJsonObject(userInfo);
            users.add(user);
        }
        return users;
    }

    private MCSOdnoklassniki() {
        mContext = getAppContext();
        mUiThread = new MCSUiThreadHelper(mContext, this);
        // The SDK takes the secret key before the public key, which is the reverse of the field
        // order.
        mOdnoklassniki = Odnoklassniki.createInstance(mContext, APP_ID, APP_SECRET_KEY, APP_PUBLIC_KEY);
        mQueue = new MCSOkQueue(mOdnoklassniki, mContext);
        // The queue runs right away, before any activity change is reported; ActivityListener
        // starts and stops it after that.
        mQueue.start();
        MCSLifecycle.registerListener(new ActivityListener());
    }

    @Override
    public MCSAuthInfo getAuthInfo() {
        if (mOdnoklassniki == null) {
            return null;
        }
        // Only the SDK's current access token is filled in; the two remaining fields are null and
        // 0.
        return new MCSAuthInfo(socialId(), mOdnoklassniki.getCurrentAccessToken(), null, 0);
    }

    @Override
    public void getCurrentUser(final UserCallback callback) {
        // Not being logged in is reported through the UI-thread helper without queuing any
        // request.
        if (!isLoggedIn()) {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
            return;
        }

        mQueue.add(new MCSOkQueue.OkOperation() {

            @Override
            public String execute(Odnoklassniki api) throws IOException {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("fields", USER_FIELDS);
                // Asks for the current user with USER_FIELDS using the GET method.
                return api.request("users.getCurrentUser", params, "get");
            }

            @Override
            public void onError(MCSocialException exception) {
                mUiThread.invokeUserError(callback, exception);
            }

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                MCSOkUser user = MCSOkUser.fromJsonObject(response);
                mUiThread.invokeUserSuccess(callback, user);
                // The user is sent to the tracker after the callback has been given it.
                MCSocialTracker.instance().sendUserInfo(MCSOdnoklassniki.this, user);
            }
        });
    }

    @Override
    public void getFriendsIds(final UserIdsCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserIdsError(callback, new MCSNotLoggedInException());
            return;
        }

        mQueue.add(new MCSOkQueue.OkOperation() {

            @Override
            public String execute(Odnoklassniki api) throws IOException {
                // Requests the friend id list with no extra parameters.
                return api.request("friends.get", "get");
            }

            @Override
            public void onError(MCSocialException exception) {
                mUiThread.invokeUserIdsError(callback, exception);
            }

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                List<String> ids = extractIds(response);
                // A response without the id list is an error, not a success with no list.
                if (ids == null) {
                    onError(new MCSocialException(-1, "Fail to parse friend id list from Odnoklassniki"));
                    return;
                }
                mUiThread.invokeUserIdsSuccess(callback, ids);
                MCSocialTracker.instance().sendFriends(MCSOdnoklassniki.this, ids.size(), null);
            }
        });
    }

    @Override
    public void getUser(final String id, final UserCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
            return;
        }

        mQueue.add(new MCSOkQueue.OkOperation() {

            @Override
            public String execute(Odnoklassniki api) throws IOException {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("uids", id);
                params.put("fields", USER_FIELDS);
                return api.request("users.getInfo", params, "get");
            }

            @Override
            public void onError(MCSocialException exception) {
                mUiThread.invokeUserError(callback, exception);
            }

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                List<MCSUser> users = userListFromApiResponse(response);
                // Exactly one user counts as found; an empty list or several users are reported as
                // not found for this id.
                if (users.size() == 1) {
                    mUiThread.invokeUserSuccess(callback, users.get(0));
                } else {
                    mUiThread.invokeUserError(callback, new MCSNotFoundException("user", id));
                }
            }
        });
    }

    /**
     * Retrieves users by given ids, requesting them in parts of at most USERS_MAX_COUNT ids.
     *
     * @param ids      users identifiers.
     * @param callback callback for handling network result.
     */
    @Override
    public void getUsers(final List<String> ids, final UserListCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
            return;
        }

        // For example, 250 ids give the ranges [0,100), [100,200) and [200,250), which is three
        // parts. An empty list gives no parts and queues no request.
        List<List<String>> partitions = new ArrayList<List<String>>();
        for (int from = 0; from < ids.size(); from += USERS_MAX_COUNT) {
            int to = Math.min(from + USERS_MAX_COUNT, ids.size());
            // subList returns views backed by ids, so ids must not be structurally changed until
            // every part has run.
            partitions.add(ids.subList(from, to));
        }

        // The buffer is told how many parts to expect; each part reports through addUsers or
        // onError.
        MCSUserListBuffer buffer = new MCSUserListBuffer(partitions.size(), callback, mUiThread);
        for (List<String> partition : partitions) {
            mQueue.add(new UserListPartOperation(partition, buffer));
        }
    }

    @Override
    public boolean isLoggedIn() {
        return mOdnoklassniki.hasAccessToken();
    }

    @Override
    public void login(final LoginCallback callback) {
        // The listener is set before the refresh or authorization starts so that the outcome
        // reaches it. Each outcome removes the listener, so it answers only this login.
        mOdnoklassniki.setTokenRequestListener(new OkTokenRequestListener() {

            @Override
            public void onCancel() {
                mOdnoklassniki.removeTokenRequestListener();
                callback.onError(MCSOdnoklassniki.this, new MCSUserCancelException());
            }

            @Override
            public void onError() {
                mOdnoklassniki.removeTokenRequestListener();
                callback.onError(MCSOdnoklassniki.this, new MCSocialException());
            }

            @Override
            public void onSuccess(String accessToken) {
                mOdnoklassniki.removeTokenRequestListener();
                callback.onSuccess(MCSOdnoklassniki.this);
                MCSocialTracker.instance().trackLogin(MCSOdnoklassniki.this);
            }
        });

        // An existing token is refreshed; otherwise authorization with the "VALUABLE ACCESS" scope
        // starts from the current activity.
        if (isLoggedIn()) {
            mOdnoklassniki.refreshToken(mContext);
        } else {
            String[] scope = new String[]{"VALUABLE ACCESS"};
            mOdnoklassniki.requestAuthorization(MCSLifecycle.currentActivity(), false, scope);
        }
    }

    @Override
    public void logout() {
        mOdnoklassniki.clearTokens(mContext);
    }

    @Override
    public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
        MCSLog.w("MCSOdnoklassniki.postOnUserWall does nothing!");
    }

    @Override
    public void postOnWall(MCSPost post, PostOnWallCallback callback) {
        MCSLog.w("MCSOdnoklassniki.postOnWall does nothing!");
    }

    @Override
    public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
        MCSLog.w("MCSOdnoklassniki.postOnWallDialog does nothing!");
    }

    @Override
    public void sendInvite(final MCSInvite invite, final InviteCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeInviteError(callback, new MCSNotLoggedInException());
            return;
        }

        mQueue.add(new MCSOkQueue.OkOperation() {
            @Override
            public String execute(Odnoklassniki api) throws IOException {
                // Invites the users to the app on the three platforms listed.
                return api.inviteFriends(invite.userIdsToInvite(), invite.message, "ANDROID", "IOS", "WEB");
            }

            @Override
            public void onError(MCSocialException exception) {
                mUiThread.invokeInviteError(callback, exception);
            }

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // A positive "count" means success. The invited ids start as all requested ids,
                // and any uid listed in "errors" is removed. For example, inviting a, b and c with
                // errors [{uid: b}] reports a and c.
                if (response.has("count") && response.getInt("count") > 0) {
                    // Collect ids of invited users, dropping those listed in "errors".
                    List<String> ids = new ArrayList<String>(invite.userIdsToInvite());
                    if (response.has("errors")) {
                        JSONArray errors = response.getJSONArray("errors");
                        for (int i = 0; i < errors.length(); i++) {
                            JSONObject error = errors.getJSONObject(i);
                            if (error.has("uid")) {
                                String uid = error.getString("uid");
                                // List.remove(Object) drops only the first matching id.
                                ids.remove(uid);
                            }
                        }
                    }
                    invite.setSocialId(socialId());
                    invite.setInvitedUserIds(ids);
                    mUiThread.invokeInviteSuccess(callback, invite);
                    MCSocialTracker.instance().trackInvite(MCSOdnoklassniki.this, invite);
                } else {
                    // Without a positive count, a positive error_code becomes the error, with
                    // error_msg or an empty message. Otherwise a code of -1 with a fixed message
                    // is used.
                    int code = response.has("error_code") ? response.getInt("error_code") : 0;
                    if (code > 0) {
                        String message = response.has("error_msg") ? response.getString("error_msg") : "";
                        mUiThread.invokeInviteError(callback, new MCSocialException(code, message));
                    } else {
                        mUiThread.invokeInviteError(callback,
                                new MCSocialException(-1,
                                "\u2013\u00f9\u2013\u00b5 \u2014\u00c9\u2013\u00a5\u2013\u221e\u2013\u00aa\u2013\u00e6\u2014\u00c5\u2014\u00e5 \u2013\u00e6\u2014\u00c7\u2013\u00f8\u2014\u00c4\u2013\u221e\u2013\u2264\u2013\u220f\u2014\u00c7\u2014\u00e5 \u2013\u03a9\u2013\u220f \u2013\u00e6\u2013\u00a5\u2013\u03a9\u2013\u00e6\u2013\u2265\u2013\u00e6 \u2013\u00f8\u2014\u00c4\u2013\u220f\u2013\u2265\u2013\u00aa\u2013\u221e\u2014\u00e0\u2013\u00b5\u2013\u03a9\u2013\u220f\u2014\u00e8"));
                    }
                }
            }
        });
    }

    @Override
    public int socialId() {
        // Constant inherited from MCSocial that identifies this network.
        return ODNOKLASSNIKI;
    }

    /**
     * Starts the queue while there is a current activity and stops it otherwise.
     */
    private final class ActivityListener implements MCSLifecycle.ActivityListener {
        @Override
        public void onActivityChanged(Activity activity) {
            if (activity != null) {
                // A non-null activity means the app is in use, so queued requests may run; a null
                // one stops the queue.
                mQueue.start();
            } else {
                mQueue.stop();
            }
        }
    }

    /**
     * Executes users.getInfo request and put result to MCSUserListBuffer instance.
     */
    private final class UserListPartOperation implements MCSOkQueue.OkOperation {
        private final List<String> mIds;
        private final MCSUserListBuffer mBuffer;

        private UserListPartOperation(List<String> ids, MCSUserListBuffer buffer) {
            mIds = ids;
            mBuffer = buffer;
        }

        @Override
        public String execute(Odnoklassniki api) throws IOException {
            Map<String, String> params = new Hashtable<String, String>();
            // The ids of this part are joined with commas into a single uids parameter.
            params.put("uids", MCSUtils.listToString(mIds, ","));
            params.put("fields", USER_FIELDS);
            return api.request("users.getInfo", params, "get");
        }

        @Override
        public void onError(MCSocialException exception) {
            // Failures of any part are passed to the shared buffer, which decides what the caller
            // gets.
            mBuffer.onError(exception);
        }

        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            // Parsed users of this part are added to the buffer; a parse failure throws
            // JSONException to the queue.
            mBuffer.addUsers(userListFromApiResponse(response));
        }
    }

    /**
     * Reads this network's keys from an XML element named "Odnoklassniki".
     */
    static class ExternalSDK implements MCSConfig.ExternalSDK {
        @Override
        public String getSdkName() {
            return "Odnoklassniki";
        }

        @Override
        public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
            String sdkName = getSdkName();
            // The parser must be on that start tag. Only the AppId, AppPublicKey and AppSecretKey
            // attributes are used; others are ignored. nextTag followed by the END_TAG check means
            // the element must have no child elements or text.
            parser.require(XmlPullParser.START_TAG, null, sdkName);
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String name = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (name.equals("AppId")) {
                    // Writes the static keys directly, without the log line that setParams adds.
                    MCSOdnoklassniki.APP_ID = value;
                } else if (name.equals("AppPublicKey")) {
                    MCSOdnoklassniki.APP_PUBLIC_KEY = value;
                } else if (name.equals("AppSecretKey")) {
                    MCSOdnoklassniki.APP_SECRET_KEY = value;
                }
            }
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, sdkName);
        }
    }
}
