/*
 * Collects analytics events in a static queue and writes them to the Android log when flushed.
 * Every method that touches the shared fields is synchronized on the Analytics class, so callers
 * on any thread see one consistent queue. init turns queuing on and logEvent adds events only
 * while it is on. flush writes each queued event tagged with the current key and user id, then
 * empties the queue.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues the app's events while enabled and hands them to the Android log on flush.
 */
public final class Analytics {

    static final String TAG = "Analytics";
    static final List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
    static String key;
    static String userId;
    static long sessionStart;
    static boolean enabled;

    private Analytics() {
    }

    public static synchronized void init(Context context, String analyticsKey) {
        key = analyticsKey;
        enabled = true;
    }

    public static synchronized void startSession(Context context, String analyticsKey) {
        key = analyticsKey;
        sessionStart = System.currentTimeMillis();
    }

    public static synchronized void stopSession(Context context) {
        // sessionStart is 0 when no session runs, so a stop without a start, or a second stop,
        // logs nothing. For example, a start at 1000 ms and a stop at 4500 ms logs "ended after
        // 3500 ms".
        if (sessionStart > 0) {
            Log.i(TAG, "session of " + userId + " ended after " + (System.currentTimeMillis() - sessionStart) + " ms");
        }
        sessionStart = 0;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setEnabled(boolean on) {
        enabled = on;
    }

    public static synchronized void logEvent(String name, AnalyticsEvent event) {
        if (enabled) {
            // The name is written into the caller's event object, so logging the same object twice
            // queues it twice under the last name.
            event.name = name;
            events.add(event);
        }
    }

    public static void logScreenView(String screen, AnalyticsEvent event) {
        logEvent("Screen " + screen, event);
    }

    public static synchronized void flush() {
        for (AnalyticsEvent event : events) {
            // Key and user id are read at flush time, not when the event was logged.
            Log.i(TAG, key + " " + userId + ": " + event);
        }
        events.clear();
    }
}
