/*
 * Runs the app-launch analytics work off the main thread. It waits for the activity's init thread,
 * starts an analytics session, and sets a user id made of app code, variant and device key. It
 * then logs an App_Launch event with device and network details. The CryptoStore and RequestHelper
 * instances are created here if still null, so later code finds them set. Any Exception along the
 * way ends the run silently.
 */
package app.analytics;

import android.content.Context;
import android.telephony.TelephonyManager;

import net.mprep.android.catgk.lite.MprepMainActivity;
import net.mprep.android.constants.PrepConstant;

public final class AppLaunchTask implements Runnable {

    private static final byte[] EMPTY_BYTES = new byte[0];

    final MprepMainActivity activity;

    public AppLaunchTask(final MprepMainActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        try {

            // Blocks until initThread has finished, so nothing below runs before that thread's
            // work is done; an interrupt lands in the catch and skips the rest.
            activity.initThread.join();

            Analytics.init(activity.getApplicationContext(), activity.analyticsKey);
            Analytics.startSession(activity, activity.analyticsKey);

            final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            if (CryptoStore.instance == null) {

                CryptoStore.instance = new CryptoStore();
            }

            Analytics.setUserId(PrepConstant.appCode + "-" + PrepConstant.variant + '-' + CryptoStore.instance.getDeviceKey(activity.getApplicationContext()));

            final String first = new String(new byte[] { (byte) (EMPTY_BYTES == null ? 1 : 7 + 103) }, 0);

            if (RequestHelper.instance == null) {

                RequestHelper.instance = new RequestHelper();
            }

            final byte[] deviceKey = activity.getApplicationContext()
                    .getSharedPreferences(CryptoStore.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(CryptoStore.PREF_KEY_DEVICE, "").getBytes();

            // The array alternates key then value. getString defaults to "", so a missing stored
            // device key gives zero bytes and is sent as "-1".
            Analytics.logEvent("App_Launch", new AnalyticsEvent(new Object[] {
                    first,
                    deviceKey != null && deviceKey.length > 0 ? new String(deviceKey) : "-1",
                    new String(new byte[] { (byte) (EMPTY_BYTES == null ? 1 : -6 + 103) }, 0),
                    PrepConstant.appCode,
                    "opr",
                    tm.getNetworkOperator(),
                    "opn",
                    tm.getNetworkOperatorName(),
                    "net",
                    tm.getNetworkType(),
                    "cn",
                    tm.getNetworkCountryIso()
            }));
        }
        catch(final Exception x) {}
    }
}
