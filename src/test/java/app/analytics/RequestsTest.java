/*
 * Network tests of registration and RequestHelper, run against a StubServer that is started before
 * each test and stopped after it. Requests run on Volley threads, so await polls a condition while
 * idling the main looper, which lets responses posted back reach the activity. dispatchers counts
 * live NetworkDispatcher threads and is package-visible so that PanelsTest can use it too. The
 * registration tests go from the main screen's register button through the form to its
 * confirmation panel and the stored preferences. The last test checks how buildParams derives
 * static PrepConstant values and keeps the secret out of its plain key.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import net.mprep.android.RegistrationActivity;
import net.mprep.android.catgk.lite.MprepMainActivity;
import net.mprep.android.constants.PrepConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart, so about ten seconds in all. Each sleep is followed by
     * idling the main looper so that callbacks from network threads run. The final assert fails
     * the test on timeout.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Counts every live thread in the JVM, so dispatchers of any request queue are included.
     */
    static int dispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread instanceof NetworkDispatcher ? 1 : 0;
        }
        return count;
    }

    private static String decode(Class<?> owner, int a, int b, int c) throws Exception {
        final Method m = owner.getDeclaredMethod("decodeString", int.class, int.class, int.class);
        m.setAccessible(true);
        return (String) m.invoke(null, a, b, c);
    }

    /**
     * The registration activity is built from the intent the main screen started, so its extras
     * carry over. Submitting the filled form shows the confirmation panel in the container.
     */
    private static RegistrationActivity form(String name, String mobile, String email) {
        final MprepMainActivity main = Robolectric.buildActivity(MprepMainActivity.class).setup().get();
        main.findViewById(R.id.register).performClick();
        final RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) activity.findViewById(R.id.cityEditText)).setText("Pune");
        ((EditText) activity.findViewById(R.id.mobileEditText)).setText(mobile);
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    private static View panel(Activity activity, int id) {
        // Searching only inside the container finds the panel's copies of ids it shares with the
        // form, such as nameEditText.
        return activity.findViewById(R.id.container).findViewById(id);
    }

    @Test
    public void registrationStoresKeysAndFetchesData() throws Exception {
        final RegistrationActivity activity = form(" Asha ", "98765", "");
        final SharedPreferences prefs = activity.getSharedPreferences(CryptoStore.PREFS_NAME, Context.MODE_PRIVATE);
        // The confirmation panel keeps the name untrimmed.
        assertEquals(" Asha ", ((EditText) panel(activity, R.id.nameEditText)).getText().toString());
        // Change returns to the form: the container is hidden, main is shown and the stack is
        // empty.
        panel(activity, R.id.change).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        assertTrue(activity.fragmentStack.isEmpty());

        activity.findViewById(R.id.submit).performClick();
        // The email is empty, so confirming only shows a toast and stores nothing.
        panel(activity, R.id.confirm).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString(CryptoStore.CID_KEY, null));

        ((EditText) panel(activity, R.id.emailEditText)).setText("asha@example.org ");
        // An email with a trailing space is accepted.
        panel(activity, R.id.confirm).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("C1", PrepConstant.cid);
        // The id is stored Base64-encoded: offset 0, length 2, which covers all of "C1".
        assertEquals(Base64Encoder.encode("C1".getBytes(), 0, 2), prefs.getString(CryptoStore.CID_KEY, null));
        assertEquals(Base64Encoder.encode(PrepConstant.ckey.getBytes(), 0, PrepConstant.ckey.length()), prefs.getString(CryptoStore.CKEY_KEY, null));
        assertTrue(PrepConstant.cache.contains("\"registered\":1"));
    }

    @Test
    public void failuresDismissDialogsAndShowToasts() throws Exception {
        // With the server down, the request cannot connect, which must give the
        // error_connecting_to_internet toast.
        server.stop();
        final RegistrationActivity activity = form("Asha", "98765", "a@b.org");
        panel(activity, R.id.confirm).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_connecting_to_internet), ShadowToast.getTextOfLatestToast());

        // ProgressDialog here is the app.analytics class, because android.app.ProgressDialog is
        // not imported.
        final ProgressDialog dialog = ProgressDialog.show(activity, "t", "m");
        final int dispatchers = dispatchers();
        // A failed request with a null first argument must dismiss the dialog and show the failure
        // toast. It must also finish the activity with RESULT_OK and two result extras, and add no
        // dispatcher threads.
        RequestHelper.getInstance().sendRequest(null, activity, true, dialog, new DismissibleCallback(activity, dialog, true));
        await(activity::isFinishing);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.qlr_request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getExtras().size() == 2);
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void buildParamsDerivesOnceAndEnciphersTheSecret() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String prefix = decode(RequestHelper.class, -19, 13, 18);
        // A null versionName checks that buildParams still puts no null values into the map.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = null;
        // Resetting the singleton and appCode makes the next call derive the values afresh.
        RequestHelper.instance = null;
        PrepConstant.appCode = "";
        final Map first = RequestHelper.getInstance().buildParams(named(activity, prefix + "quiz.app"), 320, 480);
        assertTrue(PrepConstant.appCode.contains("quiz"));
        assertFalse(first.containsValue(null));
        final String[] derived = { PrepConstant.appCode, PrepConstant.variant, PrepConstant.marketName, PrepConstant.server };
        // After a second call under another package name, the values derived by the first call are
        // unchanged.
        RequestHelper.getInstance().buildParams(named(activity, prefix + "other.app"), 320, 480);
        assertEquals(derived[0] + derived[1] + derived[2] + derived[3],
                PrepConstant.appCode + PrepConstant.variant + PrepConstant.marketName + PrepConstant.server);

        final String plainKey = decode(RequestHelper.class, -35, 8, 177);
        assertTrue(first.containsKey(plainKey));
        // Once secretKey and ckey are set, the plain key must drop out and the other decoded key
        // must carry a value that is not the raw secret.
        PrepConstant.secretKey = "s3cret";
        PrepConstant.ckey = "k";
        final Map secret = RequestHelper.getInstance().buildParams(activity, 320, 480);
        assertFalse(secret.containsValue(null));
        assertFalse(secret.containsKey(plainKey));
        assertNotNull(secret.get(decode(RequestHelper.class, -35, 2, 186)));
        assertNotEquals("s3cret", secret.get(decode(RequestHelper.class, -35, 2, 186)));

        // With the arguments false and true, the secret stays. With true and false, it is emptied
        // and its preference entry removed.
        new CryptoStore().store(activity, "s3cret", CryptoStore.PREF_KEY_SECRET);
        RequestHelper.clearStoredKey(activity, false, true);
        assertEquals("s3cret", PrepConstant.secretKey);
        RequestHelper.clearStoredKey(activity, true, false);
        assertEquals("", PrepConstant.secretKey);
        assertFalse(activity.getSharedPreferences(CryptoStore.PREFS_NAME, Context.MODE_PRIVATE).contains(CryptoStore.PREF_KEY_SECRET));
    }

    /**
     * getApplicationContext returns the wrapper itself, so code that reads the package name
     * through the application context still sees the chosen name.
     */
    private static Context named(Context base, String packageName) {
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }
}
