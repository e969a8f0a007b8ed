// Stand-in for the Odnoklassniki Android SDK 1.x (not served in this form): a small working replacement
// with the members the library calls. Tokens live in SharedPreferences; authorization is OAuth 2.0 on the
// network's page in a WebView dialog (the code from the redirect exchanged for tokens); API calls go to
// the REST API over HTTPS, signed as its documentation says:
// sig = md5(the sorted "name=value" pairs + md5(access_token + application secret key)).
package ru.ok.android.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Odnoklassniki {
	private static final String AUTHORIZE_URL = "https://connect.ok.ru/oauth/authorize";
	private static final String TOKEN_URL = "https://api.ok.ru/oauth/token.do";
	private static final String API_URL = "https://api.ok.ru/fb.do";
	private static final String PREFERENCES = "ok_android_sdk";

	private final Context mContext;
	private final String mAppId;
	private final String mAppSecret;
	private final String mAppKey;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile OkTokenRequestListener mListener;

	private Odnoklassniki(Context context, String appId, String appSecret, String appKey) {
		mContext = context.getApplicationContext();
		mAppId = appId;
		mAppSecret = appSecret;
		mAppKey = appKey;
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
		return new Odnoklassniki(context, appId, appSecret, appKey);
	}

	public void setTokenRequestListener(OkTokenRequestListener listener) {
		mListener = listener;
	}

	public void removeTokenRequestListener() {
		mListener = null;
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getCurrentAccessToken() {
		return preferences(mContext).getString("access_token", null);
	}

	public boolean hasAccessToken() {
		return getCurrentAccessToken() != null;
	}

	public void clearTokens(Context context) {
		preferences(context).edit().clear().commit();
	}

	private String redirectUri() {
		return "okauth://ok" + mAppId;
	}

	/**
	 * Shows the network's authorization page; the listener hears of the tokens, an error or a cancel.
	 */
	public void requestAuthorization(Context context, boolean oauthOnly, String... scopes) {
		// This stub ignores oauthOnly and always opens the web dialog, unlike the SDK, which with
		// false first tries authorization through the installed Odnoklassniki app.
		StringBuilder scope = new StringBuilder();
		for (String name : scopes) {
			scope.append(scope.length() > 0 ? ";" : "").append(name);
		}
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		final WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			private boolean mDone;

			private boolean check(String url) {
				if (mDone || !url.startsWith(redirectUri())) {
					return false;
				}
				mDone = true;
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				final String code = Uri.parse(url).getQueryParameter("code");
				if (code == null) {
					notifyListener(null);
				} else {
					fetchTokens("grant_type=authorization_code&code=" + encode(code) + "&redirect_uri=" + encode(redirectUri()));
				}
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return check(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				check(url);
			}
		});
		dialog.setContentView(webView);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				OkTokenRequestListener listener = mListener;
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		dialog.show();
		webView.loadUrl(AUTHORIZE_URL + "?client_id=" + encode(mAppId) + "&scope=" + encode(scope.toString())
				+ "&response_type=code&redirect_uri=" + encode(redirectUri()));
	}

	/**
	 * Asks for a new access token with the refresh token, in the background.
	 */
	public void refreshToken(Context context) {
		String refreshToken = preferences(context).getString("refresh_token", null);
		if (refreshToken == null) {
			notifyListener(null);
		} else {
			fetchTokens("grant_type=refresh_token&refresh_token=" + encode(refreshToken));
		}
	}

	private void fetchTokens(final String grant) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = null;
				try {
					JSONObject answer = new JSONObject(post(TOKEN_URL, grant + "&client_id=" + encode(mAppId)
							+ "&client_secret=" + encode(mAppSecret)));
					token = answer.optString("access_token", null);
					if (token != null) {
						SharedPreferences.Editor editor = preferences(mContext).edit().putString("access_token", token);
						if (answer.has("refresh_token")) {
							editor.putString("refresh_token", answer.getString("refresh_token"));
						}
						editor.commit();
					}
				} catch (Exception e) {
					token = null;
				}
				notifyListener(token);
			}
		}).start();
	}

	private void notifyListener(final String token) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				OkTokenRequestListener listener = mListener;
				if (listener == null) {
					return;
				}
				if (token != null) {
					listener.onSuccess(token);
				} else {
					listener.onError();
				}
			}
		});
	}

	public String request(String method, String httpMethod) throws IOException {
		return request(method, null, httpMethod);
	}

	/**
	 * Calls a REST API method with a GET (what every caller asks for) and returns the answer's text (JSON).
	 */
	public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
		// This stub ignores httpMethod and sends every call as a GET with all parameters in the
		// URL, unlike the SDK, which sends a POST when asked for one.
		String token = getCurrentAccessToken();
		Map<String, String> signed = new TreeMap<String, String>();
		if (params != null) {
			signed.putAll(params);
		}
		signed.put("application_key", mAppKey);
		signed.put("method", method);
		signed.put("format", "json");
		StringBuilder base = new StringBuilder();
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : signed.entrySet()) {
			base.append(param.getKey()).append('=').append(param.getValue());
			query.append(param.getKey()).append('=').append(encode(param.getValue())).append('&');
		}
		query.append("sig=").append(md5(base + md5(token + mAppSecret))).append("&access_token=").append(encode(token));
		return read((HttpURLConnection) new URL(API_URL + "?" + query).openConnection());
	}

	public String inviteFriends(Collection<String> uids, String text, String... devices) throws IOException {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("uids", join(uids));
		params.put("text", text);
		params.put("devices", join(java.util.Arrays.asList(devices)));
		return request("friends.appInvite", params, "get");
	}

	private static String join(Collection<String> values) {
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			joined.append(joined.length() > 0 ? "," : "").append(value);
		}
		return joined.toString();
	}

	private static String post(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	private static String read(HttpURLConnection connection) throws IOException {
		connection.setReadTimeout(30000);
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
