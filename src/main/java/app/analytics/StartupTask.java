/*
 * Runs analytics setup with the activity's application context and its analyticsKey, swallowing
 * any exception so that a failed setup is not passed to whatever runs this task.
 */
package app.analytics;

import net.mprep.android.catgk.lite.MprepMainActivity;

public final class StartupTask implements Runnable {

    final MprepMainActivity activity;

    public StartupTask(MprepMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Analytics.init(activity.getApplicationContext(), activity.analyticsKey);
        }
        catch(Exception e) {

        }
    }

}
