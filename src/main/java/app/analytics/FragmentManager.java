/*
 * Ties transactions to one activity and carries a state-saved flag that MyActivity writes and
 * isStateSaved reports.
 */
package app.analytics;

import android.support.v4.app.FragmentActivity;

/**
 * Hands out transactions on the panels of one activity. The activity marks its state as saved
 * from onSaveInstanceState until it resumes.
 */
public final class FragmentManager {

    final FragmentActivity activity;
    public boolean stateSaved;

    public FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public Transaction beginTransaction() {
        // Each call returns a new, independent Transaction bound to this manager's activity.
        return new Transaction(this);
    }
}
