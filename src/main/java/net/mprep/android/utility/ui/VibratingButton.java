/*
 * Its only constructor is the one layout inflation calls, so it cannot be created from a context
 * alone.
 */
package net.mprep.android.utility.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class VibratingButton extends Button {

    public VibratingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
