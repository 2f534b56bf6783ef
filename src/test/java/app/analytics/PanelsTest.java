/*
 * Robolectric tests for the detail panels that the main activity shows in its container: the
 * answer panel and the info panel. Each helper pushes a fragment through showPanel and returns the
 * container's first child. Tests look inside that view by id, click it, and close it with
 * closeDetail or a panel button. The answer_ad_enabled setting in the ConfigManager singleton and
 * the src argument decide which ad widget the answer panel shows. RequestsTest.dispatchers is used
 * to check that loading an ad image again starts no new Volley threads.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.inneractive.api.ads.InneractiveAd;
import com.mdotm.android.view.MdotMAdView;
import com.sec.android.ad.AdHubView;

import java.util.Arrays;

import net.mprep.android.catgk.lite.MprepMainActivity;
import net.mprep.android.ds.QuestionListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private MprepMainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MprepMainActivity.class).setup().get();
        // The ConfigManager instance is static and keeps its values between tests.
        // answerAdFollowsSource sets this to false, so every setup sets it back to true.
        ConfigManager.getInstance().set("answer_ad_enabled", "true");
        Analytics.setEnabled(true);
    }

    private View answer(String src, String text, String image) {
        // The question and answer text hold a literal backslash-n, and the assertions expect it to
        // become a newline with the space before it dropped. src picks the ad network, the link is
        // used by the text ad, and an empty image means there is no image ad.
        activity.showPanel(AnswerDetailFragment.newInstance(1, "Which \\n one?", "This \\n one", src, "tel:123", text, image));
        return ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    /**
     * Returns a visibility constant such as View.GONE.
     */
    private static int shown(View panel, int id) {
        return panel.findViewById(id).getVisibility();
    }

    @Test
    public void answerPanelShowsTextAdOpensLinkAndCloses() {
        final View panel = answer("house", "Call us", "");
        assertEquals(activity.getString(R.string.question_label) + " Which\n one?", ((TextView) panel.findViewById(R.id.questionText)).getText().toString());
        assertEquals(activity.getString(R.string.answer_label) + " This\n one", ((TextView) panel.findViewById(R.id.answerText)).getText().toString());
        // The dimension is truncated to int before it is doubled, so a 7.5 padding gives a 14
        // margin.
        assertEquals(2 * (int) activity.getResources().getDimension(R.dimen.screen_padding), ((FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());

        panel.findViewById(R.id.adsTextView).performClick();
        final Intent dial = shadowOf(activity).getNextStartedActivity();
        // A link with a tel scheme is started as ACTION_DIAL, not as a view intent.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        // The link click must be the last analytics event logged.
        assertTrue(Analytics.events.get(Analytics.events.size() - 1).name.equals("Clicked_Link_In_Ans"));

        panel.findViewById(R.id.ok).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        // Closing pops the fragment and detaches the panel view from the container.
        assertTrue(activity.fragmentStack.isEmpty() && panel.getParent() == null);
    }

    @Test
    public void answerAdFollowsSource() {
        // Each pair gives a src value and the class its ad view must have. An empty src gives
        // InneractiveAd, the same as innact.
        final Object[][] networks = { { "admob", AdView.class }, { "innact", InneractiveAd.class }, { "", InneractiveAd.class },
                { "mdotm", MdotMAdView.class }, { "adhub", AdHubView.class } };
        for (Object[] n : networks) {
            final ViewGroup ads = (ViewGroup) answer((String) n[0], "Call us", "").findViewById(R.id.adsLinearAfter);
            assertSame(n[1], ads.getChildAt(0).getClass());
            // Closing between rounds keeps the new panel as the container's first child.
            activity.closeDetail();
        }
        View panel = answer("house", "Call us", "http://127.0.0.1:9/ad.png");
        // The count is taken after the first image load, so reopening the panel must reuse the
        // existing request queue rather than start more dispatchers.
        final int dispatchers = RequestsTest.dispatchers();
        activity.closeDetail();
        panel = answer("house", "Call us", "http://127.0.0.1:9/ad.png");
        assertEquals(dispatchers, RequestsTest.dispatchers());
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE),
                Arrays.asList(shown(panel, R.id.adsLinearAfter), shown(panel, R.id.adsTextView), shown(panel, R.id.adsImageView)));
        activity.closeDetail();
        // With answer ads turned off, even the admob source leaves only the text ad visible.
        ConfigManager.getInstance().set("answer_ad_enabled", "false");
        panel = answer("admob", "Call us", "");
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE),
                Arrays.asList(shown(panel, R.id.adsLinearAfter), shown(panel, R.id.adsTextView), shown(panel, R.id.adsImageView)));
    }

    private View info(String label, boolean testMode) {
        // The question shown after this panel is labelled 5, which is one more than the 4 passed
        // here.
        activity.showPanel(ResourceViewFragment.newInstance(0, "Read this", label, "url", "http://example.org/x", 4,
                new QuestionListResponse(), testMode, null));
        return ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void infoPanelOpensUrlAndContinuesToQuestions() {
        View panel = info("Open", true);
        assertEquals("Read this", ((TextView) panel.findViewById(R.id.infoTextView)).getText().toString());
        panel.findViewById(R.id.clickable).performClick();
        assertEquals("http://example.org/x", shadowOf(activity).getNextStartedActivity().getDataString());
        // Continue replaces the info panel, so the stack still holds one fragment.
        panel.findViewById(R.id.cont).performClick();
        // testMode true leads to the intro fragment, titled test_intro.
        assertTrue(activity.fragmentStack.size() == 1 && activity.fragmentStack.peek() instanceof QuestionIntroFragment);
        View next = ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals(activity.getString(R.string.test_intro), ((TextView) next.findViewById(R.id.titleView)).getText().toString());
        assertEquals(activity.getString(R.string.question_label) + " 5", ((TextView) next.findViewById(R.id.questionText)).getText().toString());
        activity.closeDetail();

        // A label of a single space hides the clickable view, so a blank label counts as no label.
        panel = info(" ", false);
        assertEquals(View.GONE, shown(panel, R.id.clickable));
        panel.findViewById(R.id.cont).performClick();
        // With testMode false, continue goes straight to the question fragment and skips the
        // intro.
        assertSame(QuestionFragment.class, activity.fragmentStack.peek().getClass());
        next = ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals(activity.getString(R.string.question_label) + " 5", ((TextView) next.findViewById(R.id.questionText)).getText().toString());
    }
}
