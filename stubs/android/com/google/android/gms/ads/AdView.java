/*
 * Stand-in for the ad library's banner view (play-services-ads cannot be had here). It takes the
 * banner's place in layouts and never loads an ad, so, holding nothing, it takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
