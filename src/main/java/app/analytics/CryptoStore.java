/*
 * Reads and writes string values in one private shared-preferences file, and resolves the device
 * key through fallbacks.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Keeps the app's keys in its shared preferences as plain strings.
 */
public final class CryptoStore {

    public static CryptoStore instance;

    public static final String PREFS_NAME = "mprep_keys";
    public static final String PREF_KEY_DEVICE = "device_key";
    public static final String PREF_KEY_SESSION = "session_key";
    public static final String PREF_KEY_SECRET = "secret_key";
    public static final String CID_KEY = "cid";
    public static final String CKEY_KEY = "ckey";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context makes every caller reach the same file, whatever
        // context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void store(Context context, String value, String key) {
        // Note the argument order, value before key; commit writes synchronously and its success
        // flag is ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    public void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * The stored device key, else the device's Android id, else "".
     */
    public String getDeviceKey(Context context) {
        String key = prefs(context).getString(PREF_KEY_DEVICE, "");
        // A missing entry comes back as the "" default and falls through to the Android id.
        if (key.isEmpty()) {
            key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Settings.Secure.getString can return null, which becomes "".
        return key == null ? "" : key;
    }
}
