/*
 * Runs Twitter OAuth login in a full-screen translucent dialog with a WebView. onCreate builds the
 * layout, starts an orientation listener for padding, and fetches a request token in the
 * background. The authorization URL is then loaded on the UI thread. WebClient catches the
 * redirect to the callback URL, and getAccessToken exchanges the verifier off the UI thread. Every
 * path ends in dismiss() on the UI thread, which turns mAccessToken or mError into one listener
 * call. mAccessToken and mError are written from background threads and read in dismiss().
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
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

class MCSTwitterDialog extends Dialog {
    /**
     * One shared params object, used to make the WebView fill the dialog's content layout.
     */
    static private final LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Any URL starting with this prefix counts as Twitter's redirect after authorization.
     */
    private final String mCallbackUrl;
    private final Twitter mTwitter;
    /**
     * Bound to the main looper, so background work can post WebView calls and dismissal back to
     * the UI thread.
     */
    private final Handler mHandler;
    private LoginListener mListener;
    private AccessToken mAccessToken;
    private MCSocialException mError;
    private WebView mWebView;
    private OrientationEventListener mOrientationListener;

    /**
     * Returns this for chaining. The listener must be set before the dialog ends, or the result is
     * dropped.
     */
    MCSTwitterDialog setListener(LoginListener listener) {
        mListener = listener;
        return this;
    }

    public MCSTwitterDialog(Context context, String key, String secret, String callbackUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mHandler = new Handler(context.getMainLooper());
        mTwitter = getSyncTwitter(key, secret);
        mCallbackUrl = callbackUrl;
    }

    private class WebClient extends WebViewClient {
        /**
         * Both onPageStarted and shouldOverrideUrlLoading can see the same callback URL. This flag
         * makes sure the token exchange starts only once.
         */
        private boolean mCallbackProcessed;

        private boolean checkCallbackUrl(WebView view, String url) {
            if (mCallbackProcessed) {
                return false;
            }

            if (url.startsWith(mCallbackUrl)) {
                mCallbackProcessed = true;
                // Loads a blank page in place of the callback URL, so the callback URL itself is
                // not shown.
                view.loadUrl("about:blank");
                getAccessToken(url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!checkCallbackUrl(view, url)) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for the callback URL stops the WebView from loading it. Other URLs
            // load normally.
            return checkCallbackUrl(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error before the callback URL ends the dialog with this error. After it, the
            // token exchange ends the dialog.
            if (mCallbackProcessed) {
                return;
            }
            mError = new MCSocialException(errorCode, description);
            mAccessToken = null;
            dismiss();
        }
    }

    /**
     * Reads oauth_verifier from the callback URL. For example, "…?oauth_token=a&oauth_verifier=b"
     * yields "b". With no verifier, no token and no error are set, so dismiss() reports a user
     * cancel.
     */
    private void getAccessToken(final String url) {
        MCSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                String verifierCode = uri.getQueryParameter("oauth_verifier");

                if (verifierCode != null && verifierCode.length() > 0) {
                    try {
                        // Uses the request token that this same mTwitter instance obtained in
                        // getRequestToken.
                        mAccessToken = mTwitter.getOAuthAccessToken(verifierCode);
                    } catch (TwitterException e) {
                        mError = MCSocialException.fromTwitter(e);
                    }
                }
                dismissFromBackground();
            }
        });
    }

    /**
     * The result is decided here: a token means success; otherwise the stored error, or a user
     * cancel when none was set. The listener hears only the first dismiss (a cancel while the token
     * exchange runs). mWebView and mOrientationListener are only assigned in onCreate.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mWebView.stopLoading();
        mOrientationListener.disable();
        if (mListener != null) {
            if (mAccessToken != null) {
                MCSTwitterAuthInfo authInfo = MCSTwitterAuthInfo.fromAccessToken(mAccessToken);
                mListener.onSuccess(authInfo);
            } else {
                if (mError == null) {
                    mError = new MCSUserCancelException();
                }
                mListener.onError(mError);
            }
            mListener = null;
        }
    }

    /**
     * Dialog dismissal and WebView calls belong on the UI thread, so background code goes through
     * the handler.
     */
    private void dismissFromBackground() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * JavaScript is enabled for the Twitter login page, and password saving is turned off through
     * MCSUtils.
     */
    private void setUpWebView(ViewGroup viewGroup) {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        MCSUtils.setWebViewSavePassword(mWebView, false);
        mWebView.setLayoutParams(MATCH);
        viewGroup.addView(mWebView);
    }

    private void getRequestToken() {
        MCSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network call kept off the UI thread. Passing the callback URL makes Twitter
                    // redirect there, where WebClient detects it.
                    RequestToken requestToken = mTwitter.getOAuthRequestToken(mCallbackUrl);
                    final String url = requestToken.getAuthorizationURL();
                    // The WebView is driven from the UI thread only.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(url);
                        }
                    });
                } catch (TwitterException e) {
                    mError = MCSocialException.fromTwitter(e);
                    dismissFromBackground();
                }
            }
        });
    }

    /**
     * In portrait, 5% of the width goes on every side. For example, 720x1280 gives 36 px each.
     * Otherwise the sides get 5% and the top and bottom 1% of the height, so 1280x720 gives 36 and
     * 7. A square display takes the second branch.
     */
    private void calculatePadding(View content) {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = MCSUtils.getDisplaySize(display);
        if (size.y > size.x) {
            int padding = (int) (size.x * 0.05);
            content.setPadding(padding, padding, padding, padding);
        } else {
            int horizontalPadding = (int) (size.y * 0.05);
            int verticalPadding = (int) (size.y * 0.01);
            content.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
    }

    private Twitter getSyncTwitter(String key, String secret) {
        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        confbuilder.setDebugEnabled(true).setOAuthConsumerKey(key).setOAuthConsumerSecret(secret);
        Configuration conf = confbuilder.build();
        return new TwitterFactory(conf).getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Called before setContentView, because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        // The window resizes when the soft keyboard opens, instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        setUpWebView(content);
        calculatePadding(content);
        setContentView(content);

        // Fires on sensor angle changes, not only on rotation, so the padding is recomputed often
        // while the device moves.
        mOrientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                calculatePadding(content);
            }
        };
        mOrientationListener.enable();

        // Started last, because its success posts a loadUrl to mWebView, which must already exist.
        getRequestToken();
    }

    /**
     * For a dialog with a listener set, exactly one of these methods is called, from dismiss() on
     * the UI thread.
     */
    interface LoginListener {
        void onSuccess(MCSTwitterAuthInfo authInfo);
        void onError(MCSocialException error);
    }
}
