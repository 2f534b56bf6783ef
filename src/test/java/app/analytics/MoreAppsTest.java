/*
 * Robolectric tests for the more-apps dialog that the main activity opens from its more_apps
 * button. Setup clicks the button, checks that the dialog it shows is the one MyActivity keeps,
 * and keeps that dialog's list. Each test then clicks an entry and checks three things: the dialog
 * has closed, an analytics event was logged, and the expected store intent was started or the
 * expected alert was shown. The last test calls RequestHelper.openAppStore directly and switches
 * the static PrepConstant.marketName to choose the store URI. Because marketName and Analytics are
 * static, setup resets both before every test.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

import net.mprep.android.MyActivity;
import net.mprep.android.catgk.lite.MprepMainActivity;
import net.mprep.android.constants.PrepConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private MprepMainActivity activity;
    private ListView list;

    @Before
    public void openDialog() {
        activity = Robolectric.buildActivity(MprepMainActivity.class).setup().get();
        // An empty market name makes entries open the default store link, which
        // appEntryOpensStorePage expects. It must be reset because the last test leaves other
        // values here.
        PrepConstant.marketName = "";
        // With analytics enabled, clicks are recorded into Analytics.events, which is the list
        // event() searches.
        Analytics.setEnabled(true);
        activity.findViewById(R.id.more_apps).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be both the latest one Robolectric saw and the one MyActivity holds, so
        // that the later getDialog(activity) checks read the same instance.
        assertTrue(dialog == MyActivity.getDialog(activity) && dialog.isShowing());
        // This cast depends on the list being the first child of the dialog's content frame.
        list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Four entries: the tests click index 1, an app entry, and index 3, the last entry.
        assertEquals(4, list.getAdapter().getCount());
    }

    /**
     * Returns the first recorded event with this name and fails the test if there is none. This
     * means a bare call, as in lastEntryShowsAppWall, acts as an assertion.
     */
    private AnalyticsEvent event(String name) {
        for (AnalyticsEvent e : Analytics.events) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void appEntryOpensStorePage() {
        assertEquals(activity.getString(R.string.more_apps_2_text), list.getAdapter().getItem(1));
        // The clicked view is passed as null, so the click handler must work from the position
        // alone.
        list.performItemClick(null, 1, 1);
        assertFalse(MyActivity.getDialog(activity).isShowing());
        final String pkg = activity.getString(R.string.more_apps_2_package);
        assertTrue(java.util.Arrays.asList(event("Clicked_More_Apps").entries).contains(pkg));
        // The next started activity must carry the store details URI built from the package of
        // entry 1.
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void lastEntryShowsAppWall() {
        list.performItemClick(null, 3, 3);
        assertFalse(MyActivity.getDialog(activity).isShowing());
        event("Clicked_AB_Apps");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void storeLinkFollowsMarketNameAndFallsBackToWeb() throws Exception {
        // decodeString is private, so it is reached by reflection. Its result is used as a market
        // name without the test spelling it out.
        final Method decode = RequestHelper.class.getDeclaredMethod("decodeString", int.class, int.class, int.class);
        decode.setAccessible(true);
        final String otherMarket = (String) decode.invoke(null, -30, 18, 12);
        final String[][] cases = {
                { "samsungapps", "samsungapps://ProductDetail/p.q" },
                { otherMarket, "sam://details?id=p.q" },
        };
        for (String[] c : cases) {
            PrepConstant.marketName = c[0];
            RequestHelper.openAppStore(activity, "p.q");
            assertEquals(Uri.parse(c[1]), shadowOf(activity).getNextStartedActivity().getData());
        }
        // From here, startActivity throws ActivityNotFoundException for any intent that no
        // registered activity resolves. Only the web URI gets a browser resolver, so openAppStore
        // must fall back from the store URI to that web URI.
        shadowOf(activity.getApplication()).checkActivities(true);
        final String[][] fallbacks = {
                { otherMarket, "http://slideme.org/app/p.q" },
                { "", "http://play.google.com/store/apps/details?id=p.q" },
        };
        for (String[] c : fallbacks) {
            final ResolveInfo web = new ResolveInfo();
            web.activityInfo = new ActivityInfo();
            web.activityInfo.packageName = "browser";
            web.activityInfo.name = "Browser";
            // The resolver matches only an ACTION_VIEW intent with exactly this URI.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[1])), web);
            PrepConstant.marketName = c[0];
            RequestHelper.openAppStore(activity, "p.q");
            assertEquals(Uri.parse(c[1]), shadowOf(activity).getNextStartedActivity().getData());
        }
        // An empty package name must start nothing at all, neither a store intent nor a web
        // intent.
        RequestHelper.openAppStore(activity, "");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
