/*
 * Base of the app's panels; Transaction fills activity, fragmentManager and index before calling
 * onCreateView, then keeps the returned view in view.
 */
package app.analytics;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A panel shown inside an activity's container by a {@link Transaction}. index stays -1 until the
 * panel is active.
 */
public abstract class BaseFragment {

    public Bundle arguments;
    public int index = -1;
    public FragmentActivity activity;
    public FragmentManager fragmentManager;
    View view;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public final Resources getResources() {
        // Throws until a Transaction has set activity, which it does before onCreateView.
        return activity.getResources();
    }

    public final boolean isAdded() {
        // Transaction sets index to 0 on replace and back to -1 on remove.
        return activity != null && index >= 0;
    }
}
