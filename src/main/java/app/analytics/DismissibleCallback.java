/*
 * Volley success listener for a data request. It stores the reply's text in PrepConstant.cache,
 * closes the progress dialog and, when asked, finishes the activity with RESULT_OK.
 */
package app.analytics;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;

import net.mprep.android.constants.PrepConstant;

/**
 * Takes the data reply: keeps it in the cache, hides the dialog and, when asked, ends the activity
 * with RESULT_OK.
 */
public final class DismissibleCallback implements Response.Listener {

    final FragmentActivity activity;
    final Dialog dialog;
    final boolean finishActivity;

    public DismissibleCallback(FragmentActivity activity, Dialog dialog, boolean finishActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onResponse(Object reply) {
        // String.valueOf turns a null reply into "null", and each reply overwrites the previous
        // cache.
        PrepConstant.cache = String.valueOf(reply);
        // Dismissing only while showing avoids acting on a dialog that was already closed
        // elsewhere.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (finishActivity) {
            // The result must be set before finish so the calling activity receives RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
