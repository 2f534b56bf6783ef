/*
 * Stand-in for the Inneractive banner view of an ad service that is not rebuilt here: the same
 * plain placeholder as the AdMob stand-in, with the height it is given.
 */
package com.inneractive.api.ads;

import android.content.Context;

public class InneractiveAd extends com.google.ads.AdView {

    public InneractiveAd(Context context) {
        super(context);
    }

    public void setOptionalAdHeight(int height) {
        setMinHeight(height);
    }
}
