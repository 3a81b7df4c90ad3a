// Stand-in for the Baidu ad SDK's banner (an ad service, not rebuilt): an empty view, no ad.
package com.baidu.appx;

import android.content.Context;
import android.view.View;

public class BDBannerAd extends View {
    /** Ad callbacks: this stand-in loads no ad and calls none. */
    public interface BannerAdListener {
    }

    public BDBannerAd(Context context, String appKey, String adPlaceId) {
        super(context);
    }

    public void setAdSize(int size) {
    }

    public void setAdListener(BannerAdListener listener) {
    }
}
