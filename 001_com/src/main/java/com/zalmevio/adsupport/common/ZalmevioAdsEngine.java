package com.zalmevio.adsupport.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Base for one ad network. Subclasses make the network calls and adapt its callbacks to the
 * Zalmevio listener interfaces.
 */
public abstract class ZalmevioAdsEngine {
    private static final String CLASS_NAME = "ZalmevioAdsEngine";
    /**
     * These flags are static, so every engine shares them and each new engine overwrites them.
     */
    protected static boolean SHOULD_LOG = true;
    protected static boolean PROD = true;
    protected final ZalmevioAdsEngineType type;
    protected final Object interstitialListener;
    protected final Object rewardedVideoListener;
    protected final ZalmevioListenerHolder listenerHolder;
    protected final String userId;
    protected final String adUnitId;
    protected final Activity activity;
    protected final Context context;

    public ZalmevioAdsEngine(ZalmevioAdsEngineType type, ZalmevioListenerHolder listenerHolder, String userId, String adUnitId, Activity activity, Context context, boolean shouldLog, boolean production){
        this.type = type;
        this.listenerHolder = listenerHolder;
        this.userId = userId;
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.context = context;
        SHOULD_LOG = shouldLog;
        PROD = production;
        // The abstract builders run from this constructor before any subclass field is set. They
        // may use only their argument and the base fields assigned above.
        this.rewardedVideoListener = buildRewardedVideoListener(listenerHolder.getRewardedVideoListener());
        this.interstitialListener = buildInterstitialListener(listenerHolder.getInterstitialListener());
    }

    protected void log(String message){
        if (SHOULD_LOG){
            Log.i(CLASS_NAME, message);
        }
    }

/****************************** Lifecycle methods ******************************/
    public abstract void init();

/****************************** Video methods ******************************/

    public abstract void loadVideo();

    public abstract boolean hasVideo();

    public abstract void showVideo();

    /**
     * Returns Object so the base holds no network types; the subclass casts it back.
     */
    public abstract Object buildRewardedVideoListener(ZalmevioRewardedVideoListener rewardedVideoListener);

/****************************** Interstitial methods ******************************/

    public abstract void loadInterstitial();

    public abstract boolean hasInterstitial();

    public abstract void showInterstitial(String placementId);

    public abstract Object buildInterstitialListener(ZalmevioInterstitialListener didShowListener);
}
