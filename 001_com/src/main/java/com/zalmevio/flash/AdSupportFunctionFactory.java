/*
 * Makes the FREFunction objects that expose one ads engine to the AIR side. The constructor keeps
 * the engine type, both listeners and the two flags. buildInitialize uses them to create an
 * IronSourceAdsEngine and store it in the static adsEngine, and the load, has and show functions
 * then forward to that shared engine. Initialize has to be called first, because until then
 * adsEngine is null and the other functions throw NullPointerException.
 */
package com.zalmevio.flash;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.zalmevio.adsupport.common.ZalmevioAdsEngine;
import com.zalmevio.adsupport.common.ZalmevioAdsEngineType;
import com.zalmevio.adsupport.common.ZalmevioInterstitialListener;
import com.zalmevio.adsupport.common.ZalmevioListenerHolder;
import com.zalmevio.adsupport.common.ZalmevioRewardedVideoListener;
import com.zalmevio.adsupport.ironsource.IronSourceAdsEngine;

public class AdSupportFunctionFactory {
    public static final String TAG = "AdFunctionFactory";

    /**
     * Static, so every factory and context shares one engine; each initialize call replaces it
     * with a new one.
     */
    protected static ZalmevioAdsEngine adsEngine;

    private final ZalmevioAdsEngineType type;
    private final ZalmevioRewardedVideoListener rewardedVideoListener;
    private final ZalmevioInterstitialListener interstitialListener;
    private final boolean shouldLog;
    private final boolean isProdEnv;

    public AdSupportFunctionFactory(ZalmevioAdsEngineType type, ZalmevioRewardedVideoListener rewardedVideoListener, ZalmevioInterstitialListener interstitialListener, boolean shouldLog, boolean isProdEnv)
    {
        this.type = type;
        this.rewardedVideoListener = rewardedVideoListener;
        this.interstitialListener = interstitialListener;
        this.shouldLog = shouldLog;
        this.isProdEnv = isProdEnv;
    }

    public FREFunction buildInitialize()
    {
        return new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                try
                {
					// Expects args[0] to be an array whose first element is the parameter array;
					// for example [["unit1","player7"]] gives adUnitId "unit1" and userId
					// "player7". The casts fail if args[0] or its first element is not an array.
					FREArray freArray = (FREArray)args[0];
					FREArray freParams = (FREArray) freArray.getObjectAt(0);

                    int i = 0;
                    for (i = 0; i < freParams.getLength(); i++) {
                        freParams.getObjectAt(i);
                    }

                    String adUnitId = freParams.getObjectAt(0).getAsString();
                    String userId = freParams.getObjectAt(1).getAsString();

                    Log.i(TAG, "buildInitialize adUnitId: " + adUnitId + " userId: " + userId);

					// Both listeners go into one holder, so the engine reports rewarded-video and
					// interstitial events back through the listeners this factory was built with.
					final ZalmevioListenerHolder listenerHolder = new ZalmevioListenerHolder(rewardedVideoListener, interstitialListener);

					// The engine gets both the activity and its application context, plus the type
					// and the two flags kept by the constructor.
					adsEngine = new IronSourceAdsEngine(type, listenerHolder, userId, adUnitId, context.getActivity(), context.getActivity().getApplicationContext(), shouldLog, isProdEnv);
                    adsEngine.init();
                }
                catch (FREWrongThreadException | FRETypeMismatchException | FREInvalidObjectException e)
                {
                    // Only the three FRE exceptions are caught; on them adsEngine keeps its
                    // previous value, which is null if initialize never succeeded.
                    e.printStackTrace();
                    Log.i(TAG, String.valueOf(e.getMessage()));
                }

                return null;
            }
        };
    }

    public FREFunction buildLoadVideo()
    {
        return new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                // Forwards with no checks and throws NullPointerException if initialize has not
                // stored an engine.
                adsEngine.loadVideo();
                return null;
            }
        };
    }

    public FREFunction buildHasVideo()
    {
        return new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                try
                {
                    // Wraps the engine's boolean as an ActionScript Boolean; on
                    // FREWrongThreadException, null is returned, which the caller sees in place of
                    // true or false.
                    return FREObject.newObject(adsEngine.hasVideo());
                }
                catch (FREWrongThreadException e)
                {
                    e.printStackTrace();
                    Log.i(TAG, String.valueOf(e.getMessage()));
                }

                return null;
            }
        };
    }

    public FREFunction buildShowVideo()
    {
        return new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                adsEngine.showVideo();
                return null;
            }
        };
    }

    public FREFunction buildLoadInterstitial()
    {
        return new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                adsEngine.loadInterstitial();
                return null;
            }
        };
    }

    public FREFunction buildHasInterstitial()
    {
        return new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                try
                {
                    // Same pattern as hasVideo: null comes back on FREWrongThreadException.
                    return FREObject.newObject(adsEngine.hasInterstitial());
                }
                catch (FREWrongThreadException e)
                {
                    e.printStackTrace();
                    Log.i(TAG, String.valueOf(e.getMessage()));
                }

                return null;
            }
        };
    }

    public FREFunction buildShowInterstitial()
    {
        return new FREFunction()
        {
            @Override
            public FREObject call(FREContext context, FREObject[] args)
            {
                try
                {
                    // args[0] is the placement name, passed unchanged to the engine.
                    String placement = args[0].getAsString();
                    adsEngine.showInterstitial(placement);
                }
                catch (FREWrongThreadException | FRETypeMismatchException | FREInvalidObjectException e)
                {
                    e.printStackTrace();
                    Log.i(TAG, String.valueOf(e.getMessage()));
                }

                return null;
            }
        };
    }
}
