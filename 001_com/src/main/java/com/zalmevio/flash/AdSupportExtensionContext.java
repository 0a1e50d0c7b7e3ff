/*
 * Builds the function table the AIR side calls by name. getFunctions creates two listeners bound
 * to this context, so ad events flow back through it. It also creates one AdSupportFunctionFactory
 * that makes all seven functions. The engine type and the logging and production flags are fixed
 * here.
 */
package com.zalmevio.flash;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.adsupport.common.ZalmevioAdsEngineType;

import java.util.HashMap;
import java.util.Map;

public class AdSupportExtensionContext extends FREContext
{
    public final static String TAG = "AdSuppExtensionContext";

    @Override
    public void dispose()
    {
        Log.i(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        final ZalmevioAdsEngineType type = ZalmevioAdsEngineType.IRONSOURCE;

        final AdSupportRewardedVideoListener rewardedVideoListener = new AdSupportRewardedVideoListener(this);

        final AdSupportInterstitialListener interstitialListener = new AdSupportInterstitialListener(this);

		// shouldLog and isProd reach the ads engine only through the factory, when its initialize
		// function builds the engine.
		final boolean shouldLog = true;
		final boolean isProd = false;

        final AdSupportFunctionFactory functionFactory = new AdSupportFunctionFactory(type, rewardedVideoListener, interstitialListener, shouldLog, isProd);

        final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        // Keys are the names the ActionScript side passes to call; the three video and three
        // interstitial functions need initialize to have run first.
        functionMap.put("initialize", functionFactory.buildInitialize());
        functionMap.put("loadVideo", functionFactory.buildLoadVideo());
        functionMap.put("hasVideo", functionFactory.buildHasVideo());
        functionMap.put("showVideo", functionFactory.buildShowVideo());

        functionMap.put("loadInterstitial", functionFactory.buildLoadInterstitial());
        functionMap.put("hasInterstitial", functionFactory.buildHasInterstitial());
        functionMap.put("showInterstitial", functionFactory.buildShowInterstitial());

        return functionMap;
    }
}
