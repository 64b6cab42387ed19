// Stand-in for the banner ad service (not rebuilt): it loads no ad, so build() gives no view.
package lib.ads.banner;

import android.content.Context;
import android.view.View;

public class AdViewBuilder {

    public AdViewBuilder(Context context, String admobBannerId, String fbBannerId, String tag) {
    }

    public View build() {
        return null;
    }
}
