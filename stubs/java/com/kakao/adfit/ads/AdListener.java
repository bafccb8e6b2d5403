// Stand-in for the Kakao AdFit SDK (not served by any registry here): the banner's listener.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
