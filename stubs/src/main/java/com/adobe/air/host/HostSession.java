// Stand-in for the Adobe AIR runtime (host program): runs a script (HOST.md) against an extension in the
// AIR activity and prints CALL, RETURN, EVENT and STARTED lines.
package com.adobe.air.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.air.AIRActivity;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class HostSession {
	private static final long QUIET_MS = 400;
	private static final long SETTLE_MAX_MS = 20000;

	private final Object mOutputLock = new Object();
	private volatile long mLastOutput;
	private AIRActivity mActivity;
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private Activity mStarter;
	private ShadowActivity.IntentForResult mStarted;
	private final Map<Integer, Activity> mStarters = new HashMap<Integer, Activity>();
	private Activity mLaunched;
	private Activity mLaunchedStarter;
	private int mLaunchedRequestCode;
	private final Set<Object> mReported = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	private final List<Dialog> mDialogs = new ArrayList<Dialog>();
	private String mExtensionClass = "com.my.mcsocial.MCSocialExtension";
	private Map<String, FREFunction> mFunctions;
	private FREContext mContext;

	void print(String line) {
		synchronized (mOutputLock) {
			System.out.println(line);
			System.out.flush();
			mLastOutput = System.currentTimeMillis();
		}
	}

	@Test
	public void run() throws Exception {
		// Events print at once on the thread that dispatches them, whereas AIR's
		// dispatchStatusEventAsync queues a StatusEvent for the ActionScript side.
		FREContext.setEventSink(new FREContext.EventSink() {
			@Override
			public void onStatusEvent(String code, String level) {
				print("EVENT " + code + " " + level);
			}
		});
		// Android's own URL handlers, as on a device.
		URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
			@Override
			public URLStreamHandler createURLStreamHandler(String protocol) {
				if ("https".equals(protocol)) {
					return new com.android.okhttp.HttpsHandler();
				}
				return "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null;
			}
		});
		// Installed, the app holds the permissions its manifest asks for.
		Application app = RuntimeEnvironment.getApplication();
		// Dangerous permissions are granted here too, while a device from Android 6.0 on grants
		// them only after the user allows them at run time.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		mActivity = Robolectric.buildActivity(AIRActivity.class).setup().get();
		mActivities.add(mActivity);

		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty(Host.SCRIPT)));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				long wait = 0;
				if (line.startsWith("@")) {
					wait = directive(line);
				} else {
					call(line);
				}
				settle(wait);
			}
		} finally {
			reader.close();
		}
	}

	private long directive(String line) throws Exception {
		String[] parts = line.split("\\s+", 2);
		String name = parts[0];
		String arg = parts.length > 1 ? parts[1].trim() : "";
		if ("@extension".equals(name)) {
			mExtensionClass = arg;
		} else if ("@wait".equals(name)) {
			return Long.parseLong(arg);
		} else if ("@account".equals(name)) {
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(arg, "com.google"));
		} else if ("@launch".equals(name)) {
			if (mStarted == null || mStarted.intent.getComponent() == null) {
				print("ERROR nothing to launch");
			} else {
				mLaunchedStarter = mStarter;
				mLaunchedRequestCode = mStarted.requestCode;
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(mStarted.intent.getComponent().getClassName()).asSubclass(Activity.class),
						mStarted.intent);
				// Started for a result, it knows who called it.
				if (mStarted.requestCode >= 0) {
					shadowOf(controller.get()).setCallingPackage(mStarter.getPackageName());
					shadowOf(controller.get()).setCallingActivity(mStarter.getComponentName());
				}
				mLaunched = controller.setup().get();
				mActivities.add(mLaunched);
				mStarted = null;
			}
		} else if ("@browse".equals(name)) {
			browse(arg);
		} else if ("@back".equals(name)) {
			ShadowDialog.getLatestDialog().cancel();
		} else if ("@return".equals(name)) {
			ShadowActivity launched = shadowOf(mLaunched);
			Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			onActivityResult.setAccessible(true);
			onActivityResult.invoke(mLaunchedStarter, mLaunchedRequestCode, launched.getResultCode(), launched.getResultIntent());
		} else if ("@result".equals(name)) {
			// To the activity that started the request, with the extras of an optional JSON object
			// (none: no data, as when the user backs out).
			String[] codes = arg.split("\\s+", 3);
			int requestCode = Integer.parseInt(codes[0]);
			Intent data = codes.length > 2 ? new Intent() : null;
			JSONObject extras = new JSONObject(codes.length > 2 ? codes[2] : "{}");
			for (java.util.Iterator<String> keys = extras.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = extras.get(key);
				if (value instanceof Integer) {
					data.putExtra(key, (Integer) value);
				} else {
					data.putExtra(key, String.valueOf(value));
				}
			}
			Activity starter = mStarters.containsKey(requestCode) ? mStarters.get(requestCode) : mActivity;
			Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			onActivityResult.setAccessible(true);
			onActivityResult.invoke(starter, requestCode, Integer.parseInt(codes[1]), data);
		} else if ("@click".equals(name)) {
			arg = arg.startsWith("\"") ? (String) new JSONTokener(arg).nextValue() : arg;
			View view = find(screen(), arg, false);
			if (view == null) {
				print("ERROR nothing to click: " + arg);
			} else {
				view.performClick();
			}
		} else if ("@type".equals(name)) {
			JSONTokener tokener = new JSONTokener(arg);
			String hint = (String) tokener.nextValue();
			View view = find(screen(), hint, true);
			if (view == null) {
				print("ERROR no field " + hint);
			} else {
				((EditText) view).setText((String) tokener.nextValue());
			}
		} else {
			print("ERROR unknown directive " + line);
		}
		return 0;
	}

	/**
	 * The newest WebView (of the showing dialog, else of the launched activity) loads its URL as the
	 * fixture user, and the redirect that the stand-in server answers goes to its client.
	 */
	private void browse(String userId) throws Exception {
		WebView webView = findWebView(screen());
		String url = shadowOf(webView).getLastLoadedUrl();
		if (url == null) {
			url = shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl;
		}
		url += (url.contains("?") ? "&" : "?") + "stub_user=" + URLEncoder.encode(userId, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setReadTimeout(10000);
		String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
		connection.disconnect();
		if (location == null) {
			print("ERROR no redirect from " + url);
			return;
		}
		WebViewClient client = shadowOf(webView).getWebViewClient();
		if (!client.shouldOverrideUrlLoading(webView, location)) {
			client.onPageStarted(webView, location, null);
		}
	}

	/**
	 * What the user sees: the showing dialog, else the launched activity, else the AIR activity.
	 */
	private View screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return (mLaunched != null && !mLaunched.isFinishing() ? mLaunched : mActivity).getWindow().getDecorView();
	}

	/**
	 * The view whose text (or, for a field, hint) is the given one, trimmed.
	 */
	private static View find(View view, String text, boolean field) {
		if (view instanceof TextView && (field ? view instanceof EditText : !(view instanceof EditText))) {
			CharSequence shown = field ? ((TextView) view).getHint() : ((TextView) view).getText();
			if (shown != null && shown.toString().trim().equals(text)) {
				return view;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, field);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void call(String line) {
		String[] parts = line.split("\\s+", 2);
		List<Object> values = new ArrayList<Object>();
		FREObject[] args;
		try {
			if (parts.length > 1) {
				JSONTokener tokener = new JSONTokener(parts[1].trim());
				while (tokener.more()) {
					values.add(tokener.nextValue());
				}
			}
			args = new FREObject[values.size()];
			for (int i = 0; i < args.length; i++) {
				args[i] = new FREObject(values.get(i) == JSONObject.NULL ? null : values.get(i));
			}
		} catch (Exception e) {
			print("ERROR bad arguments: " + line + " (" + e.getMessage() + ")");
			return;
		}
		print("CALL " + parts[0] + " " + new JSONArray(values));
		FREFunction function = functions().get(parts[0]);
		if (function == null) {
			print("ERROR no function " + parts[0]);
			return;
		}
		try {
			FREObject result = function.call(mContext, args);
			Object value = result == null ? null : result.getValue();
			print("RETURN " + (value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value)));
		} catch (RuntimeException e) {
			print("THROW " + e);
		}
	}

	private Map<String, FREFunction> functions() {
		if (mFunctions == null) {
			try {
				FREExtension extension = (FREExtension) Class.forName(mExtensionClass).newInstance();
				extension.initialize();
				// The context type is always an empty string here, whereas AIR passes the type
				// that ActionScript names when it creates the extension context.
				mContext = extension.createContext("");
				mFunctions = mContext.getFunctions();
			} catch (Exception e) {
				throw new IllegalStateException("Fail to load extension " + mExtensionClass, e);
			}
		}
		return mFunctions;
	}

	/**
	 * Runs the main looper and waits for background work until nothing happens for a short quiet
	 * period (and at least minMs have passed).
	 */
	private void settle(long minMs) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long start = System.currentTimeMillis();
		long lastBusy = start;
		while (true) {
			long now = System.currentTimeMillis();
			if (!looper.isIdle()) {
				looper.idle();
				lastBusy = now;
			}
			if (reportStarted() || backgroundWorkRuns()) {
				lastBusy = now;
			}
			long quietSince = Math.max(lastBusy, mLastOutput);
			if (now - start >= minMs && (now - quietSince >= QUIET_MS || now - start >= SETTLE_MAX_MS + minMs)) {
				return;
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Whether a thread of the app's (not a daemon) is running, such as a network call.
	 */
	private static boolean backgroundWorkRuns() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread != Thread.currentThread() && !thread.isDaemon() && thread.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints what the user would see appear or go: started activities (requestCode -1 when not for
	 * a result), toasts, dialogs, finished activities. True when there was anything.
	 */
	private boolean reportStarted() {
		boolean any = false;
		// The newest launched activity still running started it, else the AIR activity.
		Activity starter = mLaunched != null && !mLaunched.isFinishing() ? mLaunched : mActivity;
		ShadowActivity shadow = shadowOf(starter);
		ShadowActivity.IntentForResult started;
		while ((started = shadow.getNextStartedActivityForResult()) != null) {
			mReported.add(started.intent);
			report(starter, started);
			any = true;
		}
		Intent intent;
		while ((intent = shadow.getNextStartedActivity()) != null) {
			if (mReported.add(intent)) {
				report(starter, new ShadowActivity.IntentForResult(intent, -1));
				any = true;
			}
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && mReported.add(toast)) {
			print("TOAST " + ShadowToast.getTextOfLatestToast());
			any = true;
		}
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			if (dialog.isShowing() && !mDialogs.contains(dialog)) {
				mDialogs.add(dialog);
				print("DIALOG " + dialog.getClass().getSimpleName() + (dialog instanceof AlertDialog
						? " " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage() : ""));
				any = true;
			}
		}
		for (Dialog shown : new ArrayList<Dialog>(mDialogs)) {
			if (!shown.isShowing()) {
				mDialogs.remove(shown);
				print("DISMISSED " + shown.getClass().getSimpleName());
				any = true;
			}
		}
		for (Activity activity : mActivities) {
			if (activity.isFinishing() && mReported.add(activity)) {
				print("FINISHED " + activity.getClass().getName() + " " + shadowOf(activity).getResultCode());
				any = true;
			}
		}
		return any;
	}

	private void report(Activity starter, ShadowActivity.IntentForResult started) {
		Intent intent = started.intent;
		String what = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
		print("STARTED " + what + " " + started.requestCode + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
		mStarter = starter;
		mStarted = started;
		mStarters.put(started.requestCode, starter);
	}
}
