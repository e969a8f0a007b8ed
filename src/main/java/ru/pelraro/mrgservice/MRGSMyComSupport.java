/*
 * Saves a support-ticket notify URL for each user and polls it to report whether new replies are
 * waiting. saveInfo writes the URL into private shared preferences under a key built from the user
 * id, and tryGetInfo reads it back. checkTickets, or checkTicketsWithDelay, requests that URL on a
 * worker thread and hands the outcome through invokeListener to the registered TicketListener on
 * the main thread. There is one static listener slot for all callers, so registering a new
 * listener replaces the old one.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.UnsupportedEncodingException;

/**
 * Проверка новых ответов в тикет-системе My.com Support.
 */
public class MRGSMyComSupport {

    /**
     * Each key is the prefix below plus the user id; for example, user "42" is stored under
     * "notify_url_42".
     */
    private static final String PREFERENCE_NAME   = "mrgservice.mycom.support.preferences";
    private static final String NOTIFY_URL_PREFIX = "notify_url_";

    private static TicketListener mListener = null;

    /**
     * Returns at once because the request runs on a new thread. It does nothing when there is no
     * current user or no non-empty saved URL. A response code of 200 is reported as true and any
     * other code as false.
     */
    public static final void checkTickets(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = MRGSUsers.instance().getCurrentUserId();
                if (userId == null || userId.length() == 0)
                    return;

                Info info = tryGetInfo(context, userId);
                if (info == null || info.notifyUrl == null || info.notifyUrl.length() == 0)
                    return;

                MRGSRestClient client = new MRGSRestClient(info.notifyUrl);
                try {
                    client.Execute(MRGSRestClient.RequestMethod.GET, false);
                    int responseCode = client.getResponseCode();
                    invokeListener(context, responseCode == 200);
                } catch (UnsupportedEncodingException e) {
                    MRGSLog.error("Fail to check user tickets in My.com support");
                }
            }
        }).start();
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the main thread; delay is in milliseconds.
     */
    public static final void checkTicketsWithDelay(final Context context, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTickets(context);
            }
        }, delay);
    }

    private static void invokeListener(final Context context, final boolean hasNotifications) {
        // The listener set now is the one told, even if it is cleared before the post runs.
        final TicketListener listener = mListener;
        if (listener != null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTicketResponse(hasNotifications);
                }
            });
        }
    }

    /**
     * An empty or missing user id is ignored because no key can be built for it. An earlier entry
     * for the same user is overwritten, even by an empty URL.
     */
    static final void saveInfo(Context context, Info info) {
        if (info.userId == null || info.userId.length() == 0)
            return;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(NOTIFY_URL_PREFIX + info.userId, info.notifyUrl);
        MRGS.commitEditor(editor);
    }

    public static void setTicketListener(TicketListener listener) {
        MRGSMyComSupport.mListener = listener;
    }

    /**
     * Returns null for an empty id or when nothing was saved for this user. A saved entry always
     * yields an Info, even with an empty URL, which checkTickets treats as nothing to poll.
     */
    static final Info tryGetInfo(Context context, String userId) {
        if (userId == null || userId.length() == 0)
            return null;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String key = NOTIFY_URL_PREFIX + userId;
        Info info = null;
        if (preferences.contains(key)) {
            info = new Info(userId, preferences.getString(key, ""));
        }
        return info;
    }

    public static interface TicketListener {

        void onTicketResponse(boolean notificationReceived);

    }

    static final class Info {

        final String userId;
        final String notifyUrl;

        public Info(String userId, String notifyUrl) {
            this.userId = userId;
            this.notifyUrl = notifyUrl;
        }

    }
}
