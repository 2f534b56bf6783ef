/*
 * Stand-in for the AdMob banner view of an ad service that is not rebuilt here: a plain placeholder that shows
 * where the ad goes.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        // Unlike the AdMob SDK view, which loads ads, this stub only shows fixed text.
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }
}
