package com.zalmevio.adsupport.common;

/**
 * Network-neutral interstitial events that an engine forwards from its network.
 */
public interface ZalmevioInterstitialListener {

    void onInterstitialAdReady();
    void onInterstitialAdLoadFailed();
    void onInterstitialAdOpened();
    void onInterstitialAdClosed();
    void onInterstitialAdShowSucceeded();
    void onInterstitialAdShowFailed();
    void onInterstitialAdClicked();
}
