/*
 * Stand-in for the AdHub banner view of an ad service that is not rebuilt here: the same plain placeholder
 * as the AdMob stand-in.
 */
package com.sec.android.ad;

import android.content.Context;

public class AdHubView extends com.google.ads.AdView {

    public AdHubView(Context context) {
        super(context);
    }
}
