/*
 * Stand-in for the ad library's listener (play-services-ads cannot be had here). No ad ever
 * loads, so no event is ever sent to it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
