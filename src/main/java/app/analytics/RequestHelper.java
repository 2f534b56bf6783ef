/*
 * Builds and sends the app's POST requests through one shared Volley queue, and offers helpers to
 * open URIs and store pages and to clear the stored secret. buildParams first fills the
 * PrepConstant app settings from the package name when appCode is still blank. It then copies
 * those settings, device data, screen size, time and stored keys into a parameter map. sendRequest
 * adds the server host and posts that map, with a RequestErrorListener for failures. Every
 * parameter key comes from decodeString over ENCODED_TABLE.
 */
package app.analytics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Display;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.mprep.android.constants.PrepConstant;

public final class RequestHelper {

    /**
     * Cache for getInstallerName; empty means not yet found, so a lookup that finds nothing is
     * retried on the next call.
     */
    private String installerName = "";
    /**
     * Lazily created shared instance; other classes also create it directly when they find it
     * null.
     */
    public static RequestHelper instance = null;
    private static RequestQueue queue;

    public static RequestHelper getInstance() {

        if (instance == null) {

            instance = new RequestHelper();
        }

        return instance;
    }

    private static final byte[] ENCODED_TABLE = {-2, -9, 26, -4, 3, -3, 5, -11, 6, 2, 21, 1, -5, -1, -3, 3, 10, -6, -7,
            17, -68, 65, 5, 4, -11, 13, -64, 53, 15, -8, 16, -1, -4, -3, -52, 3, 10, 15, -8, 16, -1, -4, -3, -52, 55,
            14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11, 0, 17, -34, 19, 4, 10,
            -8, 8, 0, -26, 39, -6, 11, -6, 5, 4, -11, 13, 5, 4, -11, 13, 6, -18, 15, 8, -68, 6, -2, -26, -2, -28, -2,
            -23, -2, -22, 3, 10, -1, -6, -2, -24, 4, -17, 10, -3, 0, 19, -9, -3, 3, 7, -8, 7, -2, -21, -2, -20, -8, 5,
            12, -15, 15, 11, -62, -15, 15, 3, -8, 8, 1, -30, 21, 14, -6, 14, 2, -2, 5, -55, -9, 2, 64, 5, 4, -11, 13,
            -60, -2, 65, 4, -11, 1, 17, 2, 5, -12, 15, 6, -15, 15, -66, 55, 14, 0, -60, 64, 5, 4, -11, 13, 6, 3, 7,
            -8, 7, -57, 22, 6, -59, 12, 10, 4, -1, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1,
            -61, 36, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15, 8};

    /**
     * Besides returning the map, it may set several static PrepConstant fields, so the first
     * successful derivation fixes them for the rest of the process.
     */
    public final HashMap buildParams(final Context context, final int screenwidth, final int screenHeight) {

        if (CryptoStore.instance == null) {

            CryptoStore.instance = new CryptoStore();
        }

        final CryptoStore cryptoStore = CryptoStore.instance;

        final HashMap params = new HashMap();

        // Derive the app constants from the package name when they are not set yet

        String packageName;

        // Derivation runs only while appCode is blank and only for package names that start with
        // the decoded prefix; otherwise every PrepConstant field is left as it is.
        if (PrepConstant.appCode == null || PrepConstant.appCode.trim().isEmpty()) {

            packageName = context.getApplicationContext().getPackageName();

            if (packageName != null && packageName.indexOf(decodeString(-19, 13, 18)) == 0) {

                final String commonSubstring = decodeString(-19, 13, 18);

                final String appCode;

                // flavor is set only when the marker is present; when it is absent, flavor keeps
                // its earlier value, which the equals checks below then compare.
                if (packageName.contains(decodeString(-31, 7, 178))) {

                    PrepConstant.flavor = decodeString(-35, 7, 35);
                }

                // The stripped length is the prefix alone, or prefix plus flavor marker when
                // flavor matches, so the remainder starts right after whichever was removed.
                appCode = packageName.substring((PrepConstant.flavor.equals(decodeString(-35, 7, 35)) ? commonSubstring + decodeString(-31, 7, 178) : commonSubstring).length());

                // Keeps the text before the first dot of the remainder; a remainder without a dot
                // makes indexOf return -1, and substring then throws out of buildParams.
                final String app = appCode.substring(0, appCode.indexOf("."));

                PrepConstant.appCode = PrepConstant.flavor.equals(decodeString(-35, 7, 35)) ? decodeString(-32, 12, 80) + app + decodeString(-32, 7, 116) : decodeString(-32, 12, 80) + app;
                PrepConstant.marketName = decodeString(-28, 15, 0);

                final String value = this.getInstallerName(context);

                // Keeps at most three characters: a two-character installer name is used whole,
                // and a longer one is cut to its first three.
                PrepConstant.installerCode = value != null && value.length() >= 3 ? value.substring(0, 3) : value;

                String variant = decodeString(-35, 11, 36);

                // A marker counts only at an index above 0, not at the start; when both markers
                // appear, the first branch wins.
                if (packageName.indexOf(decodeString(-31, 18, 124)) > 0) {

                    variant = decodeString(-35, 0, 222);
                }
                else if (packageName.indexOf(decodeString(-33, 6, 103)) > 0) {

                    variant = decodeString(-35, 0, 183);
                }

                PrepConstant.variant = variant;

                String host = "";

                // The first marker found picks the host, with a second choice when flavor matches;
                // when no marker matches, server becomes empty.
                if (packageName.contains(decodeString(-34, 6, 184))) {

                    host = decodeString(-34, -14, 96);

                    if (PrepConstant.flavor.equals(decodeString(-35, 7, 35))) {

                        host = decodeString(-34, -14, 98);
                    }
                }
                else if (packageName.contains(decodeString(-34, 4, 129))) {

                    host = decodeString(-34, -14, 106);
                }
                else if(packageName.contains("geo.")) {

                    host = decodeString(-34, -14, 120);

                    if(PrepConstant.flavor.equals(decodeString(-35, 7, 35))) {

                        host = decodeString(-34, -14, 100);
                    }
                }
                else if(packageName.contains(decodeString(-31, 16, 88))) {

                    host = decodeString(-34, -14, 94);

                    if(PrepConstant.flavor.equals(decodeString(-35, 7, 35))) {

                        host = decodeString(-34, -14, 122);
                    }
                }

                PrepConstant.server = host;
            }
        }

        params.put(decodeString(-36, 2, 124), PrepConstant.osName);
        params.put(decodeString(-36, 0, 131), PrepConstant.appCode);

        params.put(decodeString(-36, 11, 131), PrepConstant.flavor);

        try {

            // Joins three Build strings with single spaces; a failure here only drops this entry.
            params.put(decodeString(-35, 15, 189), Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL);
        }
        catch (Exception x) {}

        params.put(decodeString(-36, 21, 186), PrepConstant.installerCode);
        params.put(decodeString(-35, 21, 79), this.getInstallerName(context));

        params.put(decodeString(-35, 3, 10), String.valueOf(screenwidth));
        params.put(decodeString(-35, 3, 93), String.valueOf(screenHeight));

        params.put(decodeString(-36, 8, 178), cryptoStore.getDeviceKey(context.getApplicationContext()));

        params.put(decodeString(-35, 19, 11), String.valueOf(System.currentTimeMillis()));
        params.put(decodeString(-35, 18, 102), PrepConstant.marketName);
        params.put(decodeString(-36, 4, 124), PrepConstant.variant);

        // With a secret key set, three encrypted values are sent; if one encryption throws,
        // entries put before it stay and the rest are skipped. With no key, one fixed value is
        // sent in their place.
        if(!PrepConstant.secretKey.equals("")) {

            try {

                StringCipher encoder = new StringCipher(PrepConstant.secretKey);

                params.put(decodeString(-35, 2, 186), encoder.encrypt());

                encoder = new StringCipher(decodeString(-32, -20, 84));
                params.put(decodeString(-34, 8, 8), encoder.encrypt());

                encoder = new StringCipher(PrepConstant.salt);
                params.put(decodeString(-35, 2, 187), encoder.encrypt());
            }
            catch(Exception x) {}
        }
        else {

            params.put(decodeString(-35, 8, 177), decodeString(-32, -20, 84));
        }

        // getString defaults to "", so an absent preference yields zero bytes and the entry is
        // left out; the bytes are turned back into a String with the default charset.
        byte[] storedKey = context.getApplicationContext().getSharedPreferences(CryptoStore.PREFS_NAME, Context.MODE_PRIVATE).getString(CryptoStore.PREF_KEY_SESSION, "").getBytes();

        if (storedKey != null && storedKey.length > 0) {

            params.put(decodeString(-35, 0, 188), new String(storedKey));
        }

        storedKey = context.getApplicationContext().getSharedPreferences(CryptoStore.PREFS_NAME, Context.MODE_PRIVATE).getString(CryptoStore.PREF_KEY_DEVICE, "").getBytes();

        if (storedKey != null && storedKey.length > 0) {

            params.put(decodeString(-36, 13, 131), new String(storedKey));
        }

        return params;
    }

    /**
     * Looks up the installer name through reflection on the package manager and caches it on this
     * instance. A missing package leaves the cache empty and returns ""; any other throwable is
     * rethrown unchecked through sneakyThrow.
     */
    private String getInstallerName(Context context) {

        try {

            if(this.installerName.equals("")) {

                final Context app = context.getApplicationContext();

                try {

                    final PackageManager packageManager = app.getPackageManager();

                    String name = app.getPackageName();

                    Object result;

                    try {

                        // The catch rethrows the cause, so an exception raised inside the invoked
                        // method, such as NameNotFoundException, surfaces as itself rather than as
                        // the reflection wrapper.
                        Method method = Class.forName(decodeString(-4, 0, 190)).getMethod(decodeString(-23, 6, 66), new Class<?>[] { String.class, int.class });

                        result = method.invoke(packageManager, new Object[] { name, 128 });
                    }
                    catch (Throwable ex) {
                        // Unwrap the reflective invocation failure
                        throw ex.getCause();
                    }

                    // Reads a public field by name from the returned object; a null value is
                    // cached as empty.
                    Field field = Class.forName(decodeString(-7, 0, 37)).getField(decodeString(-26, 21, 131));

                    final Object found = field.get(result);

                    this.installerName = found == null ? "" : (String)found;
                }
                catch (PackageManager.NameNotFoundException ex1) {}
            }

            return this.installerName;
        }
        catch (Throwable ex2) {
            // sneakyThrow always throws; the throw keyword only tells the compiler that this path
            // ends.
            throw sneakyThrow(ex2);
        }
    }

    /**
     * The one RequestQueue of the app, started on first use, so its dispatcher threads start once.
     */
    static RequestQueue getQueue(final Context context) {

        if (queue == null) {

            queue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return queue;
    }

    /**
     * Posts through the app's one RequestQueue. The progress dialog stays up until a listener
     * dismisses it.
     */
    public final void sendRequest(final String endPoint, final FragmentActivity context, final boolean finishActivity, final ProgressDialog progress, final DismissibleCallback listener) {

        // The Activity is passed, but getQueue uses its application context, so the queue outlives
        // this activity.
        final RequestQueue queue = getQueue(context);

        final Display display = context.getWindowManager().getDefaultDisplay();

        final int width = display.getWidth(), height = display.getHeight();

        final Map params = this.buildParams(context, width, height);

        // Read after buildParams, so a host it has just derived is the one sent.
        final String host = PrepConstant.server;

        params.put(decodeString(-28, 18, 108), host);

        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        final PostRequest request = new PostRequest(

                Request.Method.POST,
                decodeString(0, 7, 141),

                new RequestErrorListener(this, progress, context, finishActivity),

                listener,

                params);

        if (RequestHelper.instance == null) {

            RequestHelper.instance = new RequestHelper();
        }

        // Initial timeout 30000 ms, two retries, backoff 2.0. Volley adds the timeout times the
        // multiplier on each retry, so the attempts wait 30000, 90000 and 270000 ms, three
        // attempts at most.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0F));

        // Responses are not cached, so each call reaches the server.
        request.setShouldCache(false);

        queue.add(request);
    }

    /**
     * tel: URIs open the dialer without placing the call; every other scheme goes to ACTION_VIEW.
     */
    public static void openUri(final FragmentActivity context, final String uri) {

        String action = Intent.ACTION_VIEW;

        if(uri.startsWith("tel:")) {

            action = Intent.ACTION_DIAL;
        }

        context.startActivity(new Intent(action, Uri.parse(uri)));
    }

    /**
     * When apikey is true, clears PrepConstant.secretKey and removes the stored secret through
     * CryptoStore, so buildParams afterwards takes its no-key branch.
     */
    public static void clearStoredKey(final Context context, final boolean apikey, final boolean devicekey) {

        if (CryptoStore.instance == null) {

            CryptoStore.instance = new CryptoStore();
        }

        final CryptoStore cryptoStore = CryptoStore.instance;

        final byte[] transientSecret =
                context.getSharedPreferences(CryptoStore.PREFS_NAME, Context.MODE_PRIVATE).getString(CryptoStore.PREF_KEY_SECRET, "").getBytes();

        if(apikey && transientSecret != null) {

            PrepConstant.secretKey = "";
            cryptoStore.removeValue(context, CryptoStore.PREF_KEY_SECRET);
        }
    }

    /**
     * Does nothing for a null or empty appId. The store URI is chosen by PrepConstant.marketName,
     * matched without case, and any other name uses the market: scheme. When no app can handle
     * that URI, it falls back to a web page for the same choice of store.
     */
    public static void openAppStore(final Activity context, final String appId) {

        if (appId != null && !appId.isEmpty()) {

            try {

                if (PrepConstant.marketName != null && PrepConstant.marketName.equalsIgnoreCase("samsungapps")) {

                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + appId)));
                }
                else if (PrepConstant.marketName != null && PrepConstant.marketName.equalsIgnoreCase(decodeString(-30, 18, 12))) {

                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sam://details?id=" + appId)));
                }
                else {

                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                }
            }
            catch (final ActivityNotFoundException x) {

                if (PrepConstant.marketName != null && PrepConstant.marketName.equalsIgnoreCase(decodeString(-30, 18, 12))) {

                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://slideme.org/app/" + appId)));
                }
                else {

                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
                }
            }
        }
    }

    // Decodes an obfuscated string from the delta table
    private static String decodeString(int offset, int start, int position) {

        // The output length is offset + 37. The first byte is start + 97, and each later byte adds
        // table[position] - 2. For example, offset -35 gives two bytes and reads one table entry.
        // offset -36 reads none, and offset -37 throws on the empty array.
        int index = 0;

        int code = start + 97;

        byte[] table = ENCODED_TABLE;

        // Entries position through position + offset + 35 are read, so that index must stay below
        // ENCODED_TABLE.length or the loop throws ArrayIndexOutOfBoundsException.
        int size = offset + 37;

        byte[] value = new byte[size];

        if (table == null) {

            code = size + position++ - 2;
        }

        while (true) {

            value[index] = (byte) code;

            if (++index >= size) {

                return new String(value, 0);
            }

            byte delta = table[position];

            position++;

            code = code + delta - 2;
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

        // The cast to T is unchecked and erased, so the original throwable, checked or not, is
        // thrown as is.
        throw (T) thrown;
    }
}
