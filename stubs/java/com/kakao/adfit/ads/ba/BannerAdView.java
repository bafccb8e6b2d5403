// Stand-in for the Kakao AdFit SDK (not served by any registry here): a plain, empty view that
// loads no ad.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends View {
    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClientId(String clientId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
