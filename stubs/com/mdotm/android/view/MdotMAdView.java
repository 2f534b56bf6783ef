/*
 * Stand-in for the MdotM banner view of an ad service that is not rebuilt here: the same plain placeholder
 * as the AdMob stand-in.
 */
package com.mdotm.android.view;

import android.content.Context;

public class MdotMAdView extends com.google.ads.AdView {

    public MdotMAdView(Context context) {
        super(context);
    }
}
