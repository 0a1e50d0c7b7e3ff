/*
 * Turns the ads engine's interstitial callbacks into AIR status events on the context given at
 * construction. Each of the seven callbacks logs its name and calls dispatch with its own
 * AdEventType. The ActionScript side tells these events apart only by the code string.
 */
package com.zalmevio.flash;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.zalmevio.adsupport.common.AdEventType;
import com.zalmevio.adsupport.common.ZalmevioInterstitialListener;

public class AdSupportInterstitialListener implements ZalmevioInterstitialListener
{
    private final static String TAG = "AdInsterstitialListener";
    /**
     * The context whose ActionScript object receives the events; AdSupportExtensionContext passes
     * itself.
     */
    private final FREContext context;

    public AdSupportInterstitialListener(FREContext context)
    {
        this.context = context;
    }

    /**
     * dispatchStatusEventAsync queues a StatusEvent for the ActionScript side with the type's code
     * and an empty level, so no details of the ad travel with it.
     */
    private void dispatch(AdEventType adEventType)
    {
        context.dispatchStatusEventAsync(adEventType.getCode(), "");
    }

    @Override
    public void onInterstitialAdReady()
    {
        Log.i(TAG, "onInterstitialAdReady");
        dispatch(AdEventType.INTERSTITIAL_READY);
    }

    @Override
    public void onInterstitialAdLoadFailed()
    {
        Log.i(TAG, "onInterstitialAdLoadFailed");
        dispatch(AdEventType.INTERSTITIAL_LOAD_FAILED);
    }

    @Override
    public void onInterstitialAdOpened()
    {
        Log.i(TAG, "onInterstitialAdOpened");
        dispatch(AdEventType.INTERSTITIAL_OPENED);
    }

    @Override
    public void onInterstitialAdClosed()
    {
        Log.i(TAG, "onInterstitialAdClosed");
        dispatch(AdEventType.INTERSTITIAL_CLOSED);
    }

    @Override
    public void onInterstitialAdShowSucceeded()
    {
        Log.i(TAG, "onInterstitialAdShowSucceeded");
        dispatch(AdEventType.INTERSTITIAL_SHOW_SUCCEEDED);
    }

    @Override
    public void onInterstitialAdShowFailed()
    {
        Log.i(TAG, "onInterstitialAdShowFailed");
        dispatch(AdEventType.INTERSTITIAL_SHOW_FAILED);
    }

    @Override
    public void onInterstitialAdClicked()
    {
        Log.i(TAG, "onInterstitialAdClicked");
        dispatch(AdEventType.INTERSTITIAL_CLICKED);
    }
}
