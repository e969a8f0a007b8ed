/*
 * Shows the support widget in a translucent dialog that holds a WebView. On creation it builds a
 * signed widget URL from the app id, current user, device id and locale, and fetches it on a
 * worker thread with the Apache HTTP client. It saves the notify URL from a response header for
 * MRGSMyComSupport to poll, then loads the body into the WebView on the main thread. Any load
 * failure blanks the page and shows an alert built from the error texts set earlier; the alert's
 * button closes the dialog. The page closes the dialog by navigating to a URL that contains
 * "#/close".
 */
package ru.pelraro.mrgservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MRGSMyComSupportDialog extends Dialog {

    private static final String SUPPORT_URL = "https://widget.support.my.com/?";

    /**
     * A single LayoutParams object is shared by every dialog instance and fills the parent in both
     * directions.
     */
    private static final LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    private class SupportWebViewClient extends WebViewClient {

        /**
         * The page-start and page-finish callbacks can both see the same close URL, so the flag
         * set in dismiss stops a second dismiss.
         */
        private void dismissIfNeeded(String url) {
            if (url.contains("#/close") && !mAlreadyDismissed) {
                MRGSMyComSupportDialog.this.dismiss();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissIfNeeded(url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            dismissIfNeeded(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error reported by the WebView leads to the same blank page and alert as a failed
            // first fetch.
            handleError();
        }

    }

    private boolean mAlreadyDismissed;
    private boolean mFullscreen;
    private String mErrorTitle;
    private String mErrorMessage;
    private String mErrorButton;
    private WebView mWebView;
    /**
     * The secret is appended to the signed string in getUrl; only its hash is sent.
     */
    private final String mSecret;

    public MRGSMyComSupportDialog(Context context, String secret) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mSecret = secret;
    }

    /**
     * When the header is missing, an empty URL is saved, which replaces any earlier URL for this
     * user, so MRGSMyComSupport.checkTickets stops polling it. Without a current user nothing is
     * saved.
     */
    private void extractAndSaveToken(HttpResponse response) throws UnsupportedEncodingException {
        Header tokenHeader = response.getFirstHeader("SupportTicketNotifyUrl");
        String token = "";
        if (tokenHeader != null) {
            token = URLDecoder.decode(tokenHeader.getValue(), "UTF-8");
        }
        String userId = MRGSUsers.instance().getCurrentUserId();
        if (userId != null && userId.length() != 0) {
            MRGSMyComSupport.saveInfo(getContext(), new MRGSMyComSupport.Info(userId, token));
        }
    }

    /**
     * Returns {mime type, charset} and defaults to "text/html" and "UTF-8". Only the segment right
     * after the mime type is read. "text/html; charset=windows-1251" gives {"text/html",
     * "windows-1251"}, while "application/json", or a second segment with no "=", keeps "UTF-8".
     */
    private static String[] getMimeTypeAndCharset(HttpResponse response) {
        String mimeType = "text/html";
        String charset = "UTF-8";
        Header contentType = response.getFirstHeader("Content-Type");
        if (contentType != null) {
            String string = contentType.getValue();
            if (string != null && string.length() > 0) {
                String[] params = string.split(";");
                if (params.length > 0) {
                    mimeType = params[0].trim();
                    if (params.length >= 2) {
                        params = params[1].trim().split("=");
                        if (params.length > 1) {
                            charset = params[1].trim();
                        }
                    }
                }
            }
        }
        return new String[]{mimeType, charset};
    }

    /**
     * readLine drops each line ending, and "\n" is appended after every line, so "\r\n" becomes
     * "\n" and a non-empty result always ends in "\n". A charset name the platform does not know
     * throws an IOException, which loadData turns into the error alert.
     */
    private String getResponseString(HttpEntity entity, String charset) throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader bufferReader = null;
        try {
            is = entity.getContent();
            isReader = new InputStreamReader(is, charset);
            bufferReader = new BufferedReader(isReader);
            String line = null;
            while ((line = bufferReader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (isReader != null) {
                isReader.close();
            }
            if (bufferReader != null) {
                bufferReader.close();
            }
        }
        return builder.toString();
    }

    /**
     * sig is the MD5 of "1", the same value as authentication_type, followed by the app id, user
     * id and secret with no separators. For app id "7", user "u" and secret "s" the hashed text is
     * "17us". Uri.Builder encodes each query value.
     */
    private String getUrl() {
        Uri.Builder builder = Uri.parse(SUPPORT_URL).buildUpon();
        String appId = MRGSApplication.instance()._appId;
        String userId = MRGSUsers.instance().getCurrentUserId();
        String openUDID = MRGSDevice.instance().getOpenUDID();
        String locale = Locale.getDefault().toString();
        String md5 = MRGS.md5("1" + appId + userId + mSecret);
        builder.appendQueryParameter("authentication_type", "1");
        builder.appendQueryParameter("project_id", appId);
        builder.appendQueryParameter("user_id", userId);
        builder.appendQueryParameter("device_id", openUDID);
        builder.appendQueryParameter("locale", locale);
        builder.appendQueryParameter("sig", md5);
        Uri uri = builder.build();
        return uri != null ? uri.toString() : "";
    }

    /**
     * This is called from the worker thread and from WebView callbacks. The work is moved to the
     * main thread because it touches views.
     */
    private void handleError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("about:blank");
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(mErrorTitle);
                builder.setMessage(mErrorMessage);
                builder.setPositiveButton(mErrorButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MRGSMyComSupportDialog.this.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * The request runs off the main thread, where the platform does not allow network access. A
     * status other than 200 and any exception both lead to handleError, while a 200 with no body
     * leaves the WebView empty. The token is saved before the body is read, so it is kept even if
     * reading the body fails.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = getUrl();
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = client.execute(get);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != 200) {
                        handleError();
                    } else {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            extractAndSaveToken(response);
                            final String[] mimeAndCharset = getMimeTypeAndCharset(response);
                            final String html = getResponseString(entity, mimeAndCharset[1]);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The request URL is the base URL, so relative links in the
                                    // page resolve against the widget host and later navigations
                                    // reach SupportWebViewClient.
                                    mWebView.loadDataWithBaseURL(url, html, mimeAndCharset[0], mimeAndCharset[1], null);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    handleError();
                }
            }
        }).start();
    }

    /**
     * Runs the code at once when already on the main thread; otherwise posts it to the main
     * Looper.
     */
    private void runOnUiThread(Runnable runnable) {
        Looper looper = Looper.getMainLooper();
        if (looper.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(looper).post(runnable);
        }
    }

    @Override
    public void dismiss() {
        // The flag is set before super.dismiss, so a close URL seen during dismissal does not
        // dismiss again.
        mAlreadyDismissed = true;
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAlreadyDismissed = false;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // mFullscreen is read only here, so setFullscreen works only if it is called before the
        // dialog is first shown.
        if (mFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        LinearLayout mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);

        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new SupportWebViewClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setLayoutParams(MATCH);
        mContent.addView(mWebView);

        setContentView(mContent);
        // Loading starts only after the WebView exists, because both the success path and the
        // error path use mWebView.
        loadData();
    }

    /**
     * The error texts are read only when the alert is built, so set them before show() in case the
     * first load fails.
     */
    public void setErrorButton(String errorButton) {
        mErrorButton = errorButton;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public void setErrorTitle(String errorTitle) {
        mErrorTitle = errorTitle;
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

}
