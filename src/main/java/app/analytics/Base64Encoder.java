/*
 * Wraps Android's Base64 with NO_WRAP, so the text has no line breaks however long the range.
 */
package app.analytics;

import android.util.Base64;

/**
 * Base64 text of a byte range, on one line.
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encode(byte[] bytes, int offset, int length) {
        return Base64.encodeToString(bytes, offset, length, Base64.NO_WRAP);
    }
}
