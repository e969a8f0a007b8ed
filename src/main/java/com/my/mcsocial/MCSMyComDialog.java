/*
 * Runs an OAuth2 authorization-code login inside a translucent dialog. onCreate builds a padded
 * WebView and loads the authorize page, and WebClient watches for a navigation to the redirect
 * URL. getTokens then trades the code for tokens and user info on a background thread, storing
 * either mAuthInfo or mError. The background work posts dismiss to the main thread through
 * mHandler, and dismiss reports the stored outcome to the LoginListener and clears it. setListener
 * has to be called before the dialog closes or the result is never reported.
 */
package com.my.mcsocial;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;

import org.json.JSONException;

class MCSMyComDialog extends Dialog {
    /**
     * Shared layout params that make the WebView fill its parent layout.
     */
    private static final LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * AUTHORIZE_URL opens the login page; TOKEN_URL exchanges the code for tokens; CHECK_TOKEN_URL
     * returns user info for an access token.
     */
    private static final String AUTHORIZE_URL = "https://account.my.com/oauth2/";
    private static final String TOKEN_URL = "https://o2-ac.my.com/token";
    private static final String CHECK_TOKEN_URL = "https://o2-ac.my.com/check";

    private final String mClientId;
    private final String mClientSecret;
    /**
     * Sent as redirect_uri and also used as the prefix that WebClient matches to spot the
     * callback.
     */
    private final String mRedirectUrl;
    /**
     * Bound to the main looper so the background token exchange can close the dialog on the UI
     * thread.
     */
    private final Handler mHandler;
    private WebView mWebView;
    private LoginListener mListener;
    /**
     * mAuthInfo and mError are written by the background exchange or by WebClient, and read only
     * in dismiss.
     */
    private MCSMyComAuthInfo mAuthInfo;
    private MCSocialException mError;
    private OrientationEventListener mOrientationListener;

    MCSMyComDialog(Context context, String clientId, String clientSecret, String redirectUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mClientId = clientId;
        mClientSecret = clientSecret;
        mRedirectUrl = redirectUrl;
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Portrait uses 5% of the width on all four sides. Landscape uses 5% of the height for left
     * and right and 1% for top and bottom. For example, a 1080x1920 portrait display gives 54 px
     * on every side, while 1920x1080 landscape gives 54 px left and right and 10 px top and bottom
     * (10.8 truncated).
     */
    private void calculatePadding(View root) {
        Point size = MCSUtils.getDisplaySize(getWindow().getWindowManager().getDefaultDisplay());
        if (size.y > size.x) {
            int leftRightPadding = (int) (size.x * 0.05);
            root.setPadding(leftRightPadding, leftRightPadding, leftRightPadding, leftRightPadding);
        } else {
            int leftRightPadding = (int) (size.y * 0.05);
            int topBottomPadding = (int) (size.y * 0.01);
            root.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
        }
    }

    /**
     * Dismisses the dialog on the UI thread.
     */
    private void dismissFromBackground() {
        // dismiss calls WebView methods, which must run on the main thread, so the background
        // thread cannot call it directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void getAuthCode() {
        // The server answers by navigating to redirect_uri with a "code" query parameter, which
        // WebClient intercepts and passes to getTokens.
        String url = new MCSUrl(AUTHORIZE_URL)
                .addParam("client_id", mClientId)
                .addParam("response_type", "code")
                .addParam("redirect_uri", mRedirectUrl)
                .build();
        mWebView.loadUrl(url);
    }

    private void getTokens(String url) {
        // The code is read on the calling thread, before the network work starts.
        final String authCode = Uri.parse(url).getQueryParameter("code");
        MCSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // HTTP Basic credentials built from the client id and secret; NO_WRAP keeps
                    // the encoded value on one line so it can be used as a header value.
                    String authorization = "Basic " + Base64.encodeToString(
                            (mClientId + ":" + mClientSecret).getBytes("UTF-8"), Base64.NO_WRAP);

                    // Fetch tokens.
                    long currentTimeSec = System.currentTimeMillis() / 1000;
                    String getTokensRequest = "grant_type=authorization_code&code=" + authCode;
                    // The token response is parsed by setTokenInfo together with the time in
                    // seconds taken before the request was sent.
                    String tokenInfo = MCSHttpRequest.post(TOKEN_URL, getTokensRequest, authorization);
                    mAuthInfo = new MCSMyComAuthInfo();
                    mAuthInfo.setTokenInfo(tokenInfo, currentTimeSec);

                    // Fetch user info.
                    String accessToken = mAuthInfo.accessToken();
                    // This request needs the access token from the previous step, so the two calls
                    // must run in this order, and both use the same Basic header.
                    String fetchUserRequest = "access_token=" + accessToken;
                    String userInfo = MCSHttpRequest.post(CHECK_TOKEN_URL, fetchUserRequest, authorization);
                    mAuthInfo.setUserInfo(userInfo);
                } catch (IOException e) {
                    MCSLog.i("Fail to send request to My.com auth server: %s", e.getMessage());
                    mError = new MCSocialException(e);
                    mAuthInfo = null;
                } catch (JSONException e) {
                    MCSLog.error("Fail to parse JSON-response from My.com auth server", e);
                    mError = new MCSocialException(e);
                    mAuthInfo = null;
                }

                // Reached after success and after either caught failure, so the dialog closes and
                // the listener hears the outcome.
                dismissFromBackground();
            }
        });
    }

    /**
     * JavaScript is enabled for the login page, password saving is turned off through MCSUtils,
     * and WebClient catches the redirect.
     */
    private void setUpWebView(ViewGroup root) {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        MCSUtils.setWebViewSavePassword(mWebView, false);
        mWebView.setLayoutParams(MATCH);
        root.addView(mWebView);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Stop WebView loading.
        mWebView.stopLoading();

        // Stop orientation listener.
        mOrientationListener.disable();

        // Invoke listener.
        if (mListener != null) {
            // A non-null mAuthInfo wins over any stored mError. With neither set, for example when
            // the dialog closes before the redirect arrives, the result is a user cancel. Only the
            // first dismiss reports (a close while the token exchange runs).
            if (mAuthInfo != null) {
                mListener.onSuccess(mAuthInfo);
            } else {
                if (null == mError) {
                    mError = new MCSUserCancelException();
                }
                mListener.onError(mError);
            }
            mListener = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        // Resizes the window when the keyboard opens, so the login form fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        setUpWebView(content);
        // Padding is set once here, and then again on every orientation event.
        calculatePadding(content);
        setContentView(content);

        // Subscribe to orientation changes to update padding of content layout.
        mOrientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The listener fires for small angle changes as well, so padding is recalculated
                // each time from the current display size.
                calculatePadding(content);
            }
        };
        mOrientationListener.enable();

        // Loading starts only after the WebView and its client exist, so the redirect can be
        // caught.
        getAuthCode();
    }

    /**
     * Returns this so calls can be chained; the listener must be in place before dismiss runs.
     */
    MCSMyComDialog setListener(LoginListener listener) {
        mListener = listener;
        return this;
    }

    private class WebClient extends WebViewClient {
        /**
         * Makes sure the code is exchanged at most once, even though both shouldOverrideUrlLoading
         * and onPageStarted can see the same redirect URL.
         */
        private boolean mCallbackProcessed;

        private boolean checkCallbackUrl(WebView view, String url) {
            if (!mCallbackProcessed && url.startsWith(mRedirectUrl)) {
                mCallbackProcessed = true;
                // Loads a blank page in place of the redirect target, so the callback page itself
                // is not shown.
                view.loadUrl("about:blank"); // Stop loading.
                getTokens(url);
                return true;
            }
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Catches a redirect that starts loading without going through
            // shouldOverrideUrlLoading; once it is handled, the default handling is skipped.
            if (!checkCallbackUrl(view, url)) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error before the redirect ends the flow: the error is stored, auth info is
            // cleared and the dialog closes, so the listener gets onError. After the redirect, the
            // token exchange closes the dialog.
            if (mCallbackProcessed) {
                return;
            }
            // The WebView error code and description become the error that dismiss passes to
            // onError.
            mError = new MCSocialException(errorCode, description);
            mAuthInfo = null;
            dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the redirect URL itself.
            return checkCallbackUrl(view, url);
        }
    }

    /**
     * Called once from dismiss, with either the collected auth info or an error.
     */
    interface LoginListener {
        void onSuccess(MCSMyComAuthInfo info);
        void onError(MCSocialException error);
    }
}
