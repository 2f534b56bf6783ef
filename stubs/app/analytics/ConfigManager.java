/*
 * Stand-in for an ad service's settings and app wall, which are not rebuilt here: each setting
 * gives its default unless a test set it, and the app wall is a plain dialog.
 */
package app.analytics;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.HashMap;

public final class ConfigManager {

    private static ConfigManager instance;
    private final HashMap<String, String> values = new HashMap<String, String>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** For tests only. */
    public void set(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("App wall").setMessage("More apps").show();
    }
}
