// Stand-in for the ad service's interstitial ad (not rebuilt): it never loads, so show() is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
