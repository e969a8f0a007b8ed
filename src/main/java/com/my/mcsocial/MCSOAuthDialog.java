/*
 * Shows a network's OAuth page in a full-screen WebView and watches every URL it loads. The first
 * URL starting with the redirect URL is parsed into parameters, which end the dialog. A load error
 * or a cancel also ends the dialog, and finish makes sure the listener hears exactly one outcome.
 */
package com.my.mcsocial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A network's OAuth 2.0 page in a WebView (implicit flow). The redirect's parameters, from its
 * query and its fragment, go to the listener; backing out is a user cancel.
 */
class MCSOAuthDialog extends Dialog {

	interface Listener {
		void onRedirect(Map<String, String> values);

		void onError(MCSocialException error);
	}

	private final String mUrl;
	private final String mRedirectUrl;
	private final Listener mListener;
	/**
	 * Set by the first call to finish. Later redirects, errors, or the cancel that can follow
	 * dismiss are ignored.
	 */
	private boolean mDone;

	MCSOAuthDialog(Context context, String url, String redirectUrl, Listener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mUrl = url;
		mRedirectUrl = redirectUrl;
		mListener = listener;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish(null, new MCSUserCancelException());
			}
		});
	}

	private void finish(Map<String, String> values, MCSocialException error) {
		if (mDone) {
			return;
		}
		mDone = true;
		// The dialog is dismissed before the listener runs, so the listener can open new UI
		// without this dialog still showing.
		dismiss();
		if (values != null) {
			mListener.onRedirect(values);
		} else {
			mListener.onError(error);
		}
	}

	static Map<String, String> parseRedirect(String url) {
		Map<String, String> values = new HashMap<String, String>();
		// Parsing starts after the first '?' or, when there is none, after the first '#'.
		// Splitting on both '&' and '#' collects the query and the fragment together; for example,
		// "r?a=1#b=2&c" gives a=1 and b=2.
		int start = url.indexOf('?') >= 0 ? url.indexOf('?') : url.indexOf('#');
		for (String pair : start >= 0 ? url.substring(start + 1).split("[&#]") : new String[0]) {
			int eq = pair.indexOf('=');
			try {
				// A pair without '=', or with an empty name, is skipped. A repeated name keeps its
				// last value.
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return values;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		MCSUtils.setWebViewSavePassword(webView, false);
		webView.setWebViewClient(new WebViewClient() {
			private boolean checkRedirect(String url) {
				// The redirect is matched by prefix, so any query or fragment after the redirect
				// URL still counts as a match.
				if (!url.startsWith(mRedirectUrl)) {
					return false;
				}
				finish(parseRedirect(url), null);
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return checkRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A redirect can surface here as well as in shouldOverrideUrlLoading. The mDone
				// guard in finish keeps the listener from being called twice.
				if (!checkRedirect(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finish(null, new MCSocialException(errorCode, description));
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(mUrl);
	}
}
