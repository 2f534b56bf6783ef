/*
 * Records remove and replace steps, then applies them in order to the activity's view tree on
 * commit. Each step is an Object[] holding the fragment and either a container id or null for a
 * remove. A replace clears the container, attaches the fragment to the manager's activity and adds
 * the view from its onCreateView; a remove detaches the view and marks the panel inactive.
 */
package app.analytics;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Removes panels from and puts panels into an activity's container on commit, running the custom
 * animations on the views that leave and enter.
 */
public final class Transaction {

    final FragmentManager manager;
    final ArrayList<Object[]> steps = new ArrayList<Object[]>();
    int enterAnim;
    int exitAnim;

    Transaction(FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * Animation resource ids, where 0 means none; they apply to every step of this transaction.
     */
    public Transaction setCustomAnimations(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
        return this;
    }

    public Transaction remove(BaseFragment fragment) {
        steps.add(new Object[] { fragment, null });
        return this;
    }

    public Transaction replace(int containerId, BaseFragment fragment) {
        steps.add(new Object[] { fragment, containerId });
        return this;
    }

    public void commit() {
        for (Object[] step : steps) {
            final BaseFragment fragment = (BaseFragment) step[0];
            // A null container id marks a remove step.
            if (step[1] == null) {
                detach(fragment.view);
                fragment.index = -1;
                continue;
            }
            final ViewGroup container = (ViewGroup) manager.activity.findViewById((Integer) step[1]);
            // Every current child is detached, including views of panels still held elsewhere,
            // such as lower entries of MyActivity's stack.
            while (container.getChildCount() > 0) {
                detach(container.getChildAt(0));
            }
            // These fields are set before onCreateView so the panel can use getResources and
            // isAdded while building its view.
            fragment.activity = manager.activity;
            fragment.fragmentManager = manager;
            fragment.index = 0;
            fragment.view = fragment.onCreateView(manager.activity.getLayoutInflater(), container);
            container.addView(fragment.view);
            if (enterAnim != 0) {
                fragment.view.startAnimation(AnimationUtils.loadAnimation(manager.activity, enterAnim));
            }
        }
    }

    private void detach(View view) {
        // A view that was never created or is already detached is skipped, so removing twice does
        // nothing.
        if (view == null || view.getParent() == null) {
            return;
        }
        if (exitAnim != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(manager.activity, exitAnim));
        }
        ((ViewGroup) view.getParent()).removeView(view);
    }
}
