/*
 * Bundles the client's rewarded-video and interstitial listeners so the engine constructor can
 * fetch each one and pass it to the matching build method.
 */
package com.zalmevio.adsupport.common;

public class ZalmevioListenerHolder {
    private final
            ZalmevioRewardedVideoListener rewardedVideoListener;

    private final
            ZalmevioInterstitialListener interstitialListener;

    public ZalmevioListenerHolder(
            ZalmevioRewardedVideoListener rewardedVideoListener,
            ZalmevioInterstitialListener interstitialListener){
        // Neither argument is checked, so a null listener is handed to the engine's build method
        // as is.
        this.rewardedVideoListener = rewardedVideoListener;
        this.interstitialListener = interstitialListener;
    }

    public ZalmevioRewardedVideoListener
    getRewardedVideoListener(){ return rewardedVideoListener; }

    public ZalmevioInterstitialListener
    getInterstitialListener(){ return interstitialListener; }
}
