// Stand-in for the interstitial ad service (not rebuilt): no ad loads, which it reports through
// onAdFailed; show() has nothing to show and reports onAdClosed, so each flow goes on without an ad.
package lib.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdLoader {

    private final InterstitialListener listener;

    public InterstitialAdLoader(Context context, String adId, String fbAdId, int type, InterstitialListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdLoader.this.listener.onAdFailed();
            }
        });
    }

    public void show() {
        listener.onAdClosed();
    }
}
