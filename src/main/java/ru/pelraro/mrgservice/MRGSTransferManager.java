package ru.pelraro.mrgservice;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the queued events to the MRGS server, in order, on one background thread: each event's GET
 * entries and the app id go in the query string, its POST entries as form fields (a map as JSON, a
 * null left out). A failed send is logged and stays queued for the next one; until MRGService's init
 * has read the server URL, events wait in the queue.
 */
class MRGSTransferManager {
	private static final LinkedList<MRGSMap> mBuffer = new LinkedList<MRGSMap>();
	private static boolean mSending;

	static void addToSendingBuffer(MRGSMap sendInfo) {
		synchronized (mBuffer) {
			mBuffer.add(sendInfo);
		}
		startSending();
	}

	static void startSending() {
		synchronized (mBuffer) {
			if (mSending || mBuffer.isEmpty() || MRGSApplication.instance()._serverUrl == null) {
				return;
			}
			mSending = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					MRGSMap next;
					synchronized (mBuffer) {
						next = mBuffer.peek();
						if (next == null) {
							mSending = false;
							return;
						}
					}
					boolean sent = send(next);
					synchronized (mBuffer) {
						if (!sent) {
							mSending = false;
							return;
						}
						mBuffer.remove();
					}
				}
			}
		}).start();
	}

	private static String form(Object params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				Object value = entry.getValue() instanceof Map ? new JSONObject((Map<?, ?>) entry.getValue()) : entry.getValue();
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		return form.toString();
	}

	private static boolean send(MRGSMap sendInfo) {
		try {
			String query = form(sendInfo.get("GET"));
			String url = MRGSApplication.instance()._serverUrl + "?" + query + (query.length() > 0 ? "&" : "") + "appId="
					+ URLEncoder.encode(String.valueOf(MRGSApplication.instance()._appId), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form(sendInfo.get("POST")).getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			if (code / 100 != 2) {
				MRGSLog.error("MRGS server answered " + code + "; the event stays queued");
				return false;
			}
			return true;
		} catch (Exception e) {
			MRGSLog.error("Fail to send an event to MRGS; it stays queued", e);
			return false;
		}
	}
}
