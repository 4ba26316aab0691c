/*
 * Stand-in for the ad library's ad request (play-services-ads cannot be had here).
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
