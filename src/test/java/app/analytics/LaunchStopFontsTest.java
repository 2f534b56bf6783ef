/*
 * Robolectric tests of the launcher's analytics flow, the device-key fallback, header text and
 * font handling. They read Analytics' package-private queue and TAG directly, and clear the queue
 * before each activity so events from earlier runs do not match. Launch events come from a
 * background thread, so the tests poll for them rather than check right after setup.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.mprep.android.catgk.lite.MprepMainActivity;
import net.mprep.android.constants.PrepConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchStopFontsTest {

    /**
     * Polls up to 100 times at 50 ms, about 5 s. It holds the Analytics class lock, as the
     * synchronized Analytics methods do, so the list is not changed mid-iteration.
     */
    private static AnalyticsEvent awaitLaunch() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (Analytics.class) {
                for (AnalyticsEvent e : Analytics.events) {
                    if (e.name.equals("App_Launch")) {
                        return e;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no App_Launch event");
    }

    private static ActivityController<MprepMainActivity> start() {
        Analytics.events.clear();
        // setup drives the activity through create, start and resume, which starts the startup and
        // launch threads.
        return Robolectric.buildActivity(MprepMainActivity.class).setup();
    }

    @Test
    public void startRecordsLaunchWithDeviceKeyOrFallback() throws Exception {
        final MprepMainActivity activity = start().get();
        AnalyticsEvent launch = awaitLaunch();
        // The test expects startup work to be over once the launch event is seen.
        assertFalse(activity.initThread.isAlive());
        // Entries alternate name and value, so odd indexes are values. With no stored device key
        // the value at 1 is expected to be "-1", and 12 entries make six pairs.
        assertEquals("-1", launch.entries[1]);
        assertEquals(PrepConstant.appCode, launch.entries[3]);
        // Index 4 is the name of the third pair.
        assertEquals("opr", launch.entries[4]);
        assertEquals(12, launch.entries.length);
        assertTrue(Analytics.userId.startsWith(PrepConstant.appCode + "-" + PrepConstant.variant + "-"));

        // Stores a device key and starts a new activity, after which the next launch event and
        // user id are expected to carry it.
        activity.getSharedPreferences(CryptoStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(CryptoStore.PREF_KEY_DEVICE, "dev42").commit();
        start();
        launch = awaitLaunch();
        assertEquals("dev42", launch.entries[1]);
        assertTrue(Analytics.userId.endsWith("-dev42"));

        // Builds the nested ids that applyHeaderText looks up, two levels deep inside a
        // ScrollView, then expects both texts to be filled.
        final LinearLayout inside = new LinearLayout(activity), further = new LinearLayout(activity);
        final TextView about12 = new TextView(activity), about15 = new TextView(activity);
        final ScrollView scroll = new ScrollView(activity);
        scroll.setId(R.id.scrollView);
        inside.setId(R.id.insideScrollView);
        about12.setId(R.id.aboutText12);
        further.setId(R.id.furtherinsideScrollView);
        about15.setId(R.id.aboutText15);
        further.addView(about15);
        inside.addView(about12);
        inside.addView(further);
        scroll.addView(inside);
        activity.setContentView(scroll);
        FontManager.applyHeaderText(activity);
        assertFalse(about12.getText().toString().isEmpty() || about15.getText().toString().isEmpty());
    }

    @Test
    public void stopQueuesOnStopThenFlushesAndDropsLaterEvents() throws Exception {
        final ActivityController<MprepMainActivity> controller = start();
        awaitLaunch();
        // Clears earlier log lines so that only those written during stop are checked.
        ShadowLog.clear();
        // onStop runs its stop work synchronously, so the queue is already flushed when this
        // returns.
        controller.pause().stop();
        assertTrue(Analytics.events.isEmpty());
        final List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Analytics.TAG)) {
            logged.add(item.msg);
        }
        // The last two lines are expected to be the queued launch event, then the stop event, in
        // queue order.
        assertTrue(logged.toString(), logged.get(logged.size() - 2).contains("App_Launch"));
        assertTrue(logged.toString(), logged.get(logged.size() - 1).contains("App_OnStop"));
        // An event logged after stop is expected to be dropped, which shows that queuing was
        // switched off.
        Analytics.logEvent("Late", new AnalyticsEvent("a", "b"));
        assertTrue(Analytics.events.isEmpty());
    }

    @Test
    public void fontsAreCachedAndTextIsFitted() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FontManager fonts = new FontManager();
        assertNotNull(fonts.getTypeface(1, activity));
        // Asking twice for the same type must return the same Typeface instance, which shows
        // caching per type; types 1 to 4 are valid, and 0 and 5 give null.
        assertSame(fonts.getTypeface(1, activity), fonts.getTypeface(1, activity));
        assertNotNull(fonts.getTypeface(2, activity));
        for (int type = 3; type <= 4; type++) {
            assertNotNull(fonts.getTypeface(type, activity));
            assertSame(fonts.getTypeface(type, activity), fonts.getTypeface(type, activity));
        }
        assertNull(fonts.getTypeface(0, activity));
        assertNull(fonts.getTypeface(5, activity));
        // formatTwoDigits pads single digits with a leading zero.
        assertEquals("05", FontManager.formatTwoDigits(5));
        assertEquals("12", FontManager.formatTwoDigits(12));

        final LinearLayout root = new LinearLayout(activity);
        final FrameLayout nested = new FrameLayout(activity);
        final TextView wide = new TextView(activity);
        wide.setSingleLine(true);
        wide.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        wide.setText("a text far too wide for a narrow view");
        // The view is 100 px wide with 40 px text, which measures wider than 100.
        nested.addView(wide, new FrameLayout.LayoutParams(100, FrameLayout.LayoutParams.WRAP_CONTENT));
        root.addView(nested);
        // applyTypeface is expected to reach the TextView through the nested FrameLayout and
        // attach fitting before layout runs.
        fonts.applyTypeface(root, activity);
        activity.setContentView(root);
        // Idling the main looper runs layout, which fires the fit listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wide.getTextSize() < 40);
        assertTrue(wide.getPaint().measureText(wide.getText().toString()) <= 100);
    }
}
