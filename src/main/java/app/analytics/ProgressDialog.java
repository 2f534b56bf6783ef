/*
 * Builds and shows a titled progress dialog in one call.
 */
package app.analytics;

import android.content.Context;

/**
 * A spinning progress dialog with a title and a message.
 */
public final class ProgressDialog extends android.app.ProgressDialog {

    /**
     * Package-private, so outside this package show is the only way to get one.
     */
    ProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        // Returned already showing, so the caller can keep it and dismiss it later.
        return dialog;
    }
}
