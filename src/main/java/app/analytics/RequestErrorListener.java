/*
 * Handles a failed Volley request started by RequestHelper.sendRequest. It dismisses the progress
 * dialog, shows a long toast with the request-failed text and, when asked, ends the calling
 * activity with a result. The two result extra keys are built by decodeString from a small delta
 * table.
 */
package app.analytics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RequestErrorListener implements Response.ErrorListener {

    final RequestHelper owner;

    final Dialog dialog;
    final Context context;

    /**
     * When true, context must be an Activity, since it is cast to one to set the result and
     * finish.
     */
    final boolean finishOnError;

    RequestErrorListener(RequestHelper owner, Dialog dialog, Context context, boolean finishOnError) {

        this.owner = owner;
        this.dialog = dialog;
        this.context = context;
        this.finishOnError = finishOnError;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {

        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        Toast.makeText(this.context, this.context.getResources().getString(R.string.qlr_request_failed), Toast.LENGTH_LONG).show();

        if (this.finishOnError) {

            final Intent result = new Intent();

            // The result code is RESULT_OK; the failure is carried only by the false flag and the
            // message in the extras.
            result.putExtra(decodeString(0, 3, 6), false);
            result.putExtra(decodeString(0, -3, 0), this.context.getResources().getString(R.string.qlr_request_failed));

            ((Activity) this.context).setResult(Activity.RESULT_OK, result);
            ((Activity) this.context).finish();
        }
    }

    private static final byte[] encodedTable = {

            -6,
            16,
            2,
            -16,
            8,
            0,
            4,
            -16,
            2,
            4,
            16,
            2
    };

    // Decodes a seven-character obfuscated string from the delta table
    private static String decodeString(int offset, int start, int position) {

        // Always builds seven bytes, starting at start + 112 and adding table[position] - 2 per
        // step. Six deltas are read, so position must be 0 through 6.
        byte[] table = encodedTable;

        int index = 0;

        int code = start + 112;

        byte[] value = new byte[7];

        if (table == null) {

            code = 7 + position++ - 2;
        }

        while (true) {

            // The byte cast keeps only the low eight bits of code, so running sums outside the
            // byte range wrap instead of failing.
            value[index] = (byte) code;

            if (++index >= 7) {

                return new String(value, 0);
            }

            byte delta = table[position];

            position++;

            code = code + delta - 2;
        }
    }
}
