// Stand-in for the interstitial ad service's callbacks (not rebuilt).
package lib.ads.interstitial;

public interface InterstitialListener {

    void onAdLoaded();

    void onAdFailed();

    void onAdClosed();
}
