/*
 * Logs an App_OnStop event carrying the app code, then turns analytics off, stops the session for
 * the activity and flushes pending data, in that order. Any Exception stops the sequence silently,
 * so the steps after a failing one are skipped.
 */
package app.analytics;

import net.mprep.android.catgk.lite.MprepMainActivity;
import net.mprep.android.constants.PrepConstant;

public final class AppStopTask implements Runnable {

    private static final byte[] EMPTY_BYTES = new byte[0];

    final MprepMainActivity activity;

    public AppStopTask(final MprepMainActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        try {

            Analytics.logEvent("App_OnStop", new AnalyticsEvent(new Object[] {
                    new String(new byte[] { (byte) (EMPTY_BYTES == null ? 1 : 0 + 97) }, 0),
                    PrepConstant.appCode
            }));

            Analytics.setEnabled(false);
            Analytics.stopSession(activity);
            Analytics.flush();
        }
        catch(final Exception x) {}
    }
}
