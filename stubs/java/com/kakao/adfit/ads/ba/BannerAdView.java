// Stand-in for the Kakao AdFit SDK (not served by any registry here): an empty view group that
// loads no ad, so it takes no room at wrap_content.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {
    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClientId(String clientId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * No ad is requested, unlike AdFit.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
