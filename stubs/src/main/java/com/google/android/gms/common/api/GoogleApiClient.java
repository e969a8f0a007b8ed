// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
// Connecting needs a "com.google" account on the device and its API's sign-in resolution (its intent
// started for a result) answered with RESULT_OK first; the callbacks come later on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.StubServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, where addApi adds each API and addScope records each scope, this builder
 * keeps only the last API passed to addApi and ignores scopes, so connect checks sign-in for that
 * one API alone.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
		private Api mApi;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api api) {
			mApi = api;
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private volatile boolean mConnected;
	private volatile boolean mConnecting;

	GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	/** The account that is signed in. */
	public String getAccountName() {
		return StubServices.accountName(mBuilder.mContext);
	}

	public void connect() {
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mConnecting = false;
				if (StubServices.accountName(mBuilder.mContext) == null) {
					failed(new ConnectionResult(ConnectionResult.INVALID_ACCOUNT, null, null));
				} else if (!StubServices.isSignedIn(mBuilder.mApi)) {
					failed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("com.google.android.gms.SIGN_IN"),
							mBuilder.mApi));
				} else {
					mConnected = true;
					for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mBuilder.mCallbacks)) {
						callbacks.onConnected(null);
					}
				}
			}
		});
	}

	private void failed(ConnectionResult result) {
		for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(mBuilder.mFailedListeners)) {
			listener.onConnectionFailed(result);
		}
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}
}
