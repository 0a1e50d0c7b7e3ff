/*
 * Callbacks a client implements, one for each interstitial event listed in AdEventType.
 */
package com.zalmevio.adsupport.common;

public interface ZalmevioInterstitialListener {
    void onInterstitialAdReady();
    void onInterstitialAdLoadFailed();
    void onInterstitialAdOpened();
    void onInterstitialAdClosed();
    void onInterstitialAdShowSucceeded();
    void onInterstitialAdShowFailed();
    void onInterstitialAdClicked();
}
