/*
 * Base activity that shows panels over its main view through its own FragmentManager and
 * Transaction, keeping them on a stack. showPanel replaces whatever is in the container, shows it
 * and hides the main view. closeDetail removes the top panel and returns straight to the main
 * view. The activity also builds the more-apps dialog and the ad views, and keeps the manager's
 * state-saved flag in step with its lifecycle.
 */
package net.mprep.android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.ads.AdView;
import com.inneractive.api.ads.InneractiveAd;
import com.mdotm.android.view.MdotMAdView;
import com.sec.android.ad.AdHubView;

import java.util.Stack;

import app.analytics.BaseFragment;
import app.analytics.ConfigManager;
import app.analytics.FragmentManager;
import app.analytics.MoreAppsClickListener;
import app.analytics.R;
import app.analytics.Transaction;

/**
 * Base of the app's screens: a main view (R.id.main) and a container (R.id.container) that shows
 * the panel on top of the fragment stack.
 */
public class MyActivity extends FragmentActivity {

    public FragmentManager fragmentManager;
    public final Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();
    public int currentPage;
    Dialog moreAppsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any subclass's onCreate body runs, so showPanel and the lifecycle
        // overrides can use it.
        fragmentManager = new FragmentManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set in onSaveInstanceState, so the flag is true only between a save and
        // the next resume.
        fragmentManager.stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentManager.stateSaved = true;
    }

    /**
     * The more-apps dialog of the activity: three apps and the app wall.
     */
    public static Dialog getDialog(MyActivity activity) {
        // Built once per activity and reused, so later calls return the same dialog with its list.
        if (activity.moreAppsDialog == null) {
            final ListView list = new ListView(activity);
            // List positions 0 to 3 are the three apps and then the wall, and
            // MoreAppsClickListener receives clicks on these positions.
            list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {
                    activity.getString(R.string.more_apps_1_text), activity.getString(R.string.more_apps_2_text),
                    activity.getString(R.string.more_apps_3_text), activity.getString(R.string.more_apps_wall) }));
            list.setOnItemClickListener(new MoreAppsClickListener(activity));
            activity.moreAppsDialog = new Dialog(activity);
            activity.moreAppsDialog.setTitle(R.string.more_apps);
            activity.moreAppsDialog.setContentView(list);
        }
        return activity.moreAppsDialog;
    }

    public boolean isAnswerAdEnabled() {
        // Only the text "false", in any case, disables: "FALSE" disables, while "no", null or the
        // "true" default enable.
        return !"false".equalsIgnoreCase(ConfigManager.getInstance().getString("answer_ad_enabled", "true"));
    }

    public AdView getAdMobView() {
        // Each of these getters builds a new view on every call; none is cached.
        return new AdView(this);
    }

    public InneractiveAd getInneractiveAd() {
        return new InneractiveAd(this);
    }

    public MdotMAdView getMdotMAdView(boolean refresh) {
        return new MdotMAdView(this);
    }

    public AdHubView getAdHubView() {
        return new AdHubView(this);
    }

    /**
     * Shows the panel in the container over the main view and puts it on the fragment stack.
     */
    public void showPanel(BaseFragment fragment) {
        final Transaction xact = fragmentManager.beginTransaction();
        xact.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        xact.replace(R.id.container, fragment);
        xact.commit();
        // The container is shown and main hidden after commit, so the new panel's view is already
        // in place when it appears.
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        findViewById(R.id.main).setVisibility(View.INVISIBLE);
        // Pushed after commit, so the top of the stack is the panel that was last placed in the
        // container.
        fragmentStack.push(fragment);
    }

    /**
     * Closes the panel on top of the stack and shows the main view again.
     */
    public void closeDetail() {
        // With an empty stack nothing is removed, but the views are still switched back.
        if (!fragmentStack.isEmpty()) {
            final Transaction xact = fragmentManager.beginTransaction();
            xact.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
            // Only the top panel is removed; a panel beneath, whose view an earlier replace
            // detached, is not shown again.
            xact.remove(fragmentStack.pop());
            xact.commit();
        }
        // GONE rather than INVISIBLE, so the empty container takes no layout space.
        findViewById(R.id.container).setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }
}
