/*
 * Defines the base contract every ad engine implements: an init step plus loading, checking and
 * showing rewarded videos and interstitials. The constructor stores its arguments and sets the
 * shared logging and environment flags. It then asks the subclass to wrap the holder's two client
 * listeners into engine-specific listener objects, which are kept as plain Objects.
 */
package com.zalmevio.adsupport.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/* Abstract Class used as the general contract
 to be implemented by the ZalmevioAd Engines. */
public abstract class ZalmevioAdsEngine {

    protected final ZalmevioAdsEngineType type;
    protected final ZalmevioListenerHolder
            listenerHolder;

    protected final Object rewardedVideoListener,
            interstitialListener;

    protected final String userId, adUnitId;

    protected final Activity activity;
    protected final Context context;

    /**
     * These are static, so all engines share them, and each constructor call overwrites both with
     * its own arguments.
     */
    protected static boolean SHOULD_LOG = true, PROD = true;
    private static final String CLASS_NAME = "ZalmevioAdsEngine";

    public ZalmevioAdsEngine(
            ZalmevioAdsEngineType type,
            ZalmevioListenerHolder listenerHolder,
            String userId, String adUnitId,
            Activity activity, Context context,
            boolean shouldLog, boolean isProdEnv) {
        this.type = type;
        this.listenerHolder = listenerHolder;
        this.userId = userId;
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.context = context;
        SHOULD_LOG = shouldLog;
        PROD = isProdEnv;

        // These abstract calls run before any subclass constructor body or field initializer, so
        // implementations must not rely on subclass fields; listenerHolder must be non-null here.
        this.rewardedVideoListener =
                buildRewardedVideoListener(listenerHolder.getRewardedVideoListener());

        this.interstitialListener =
                buildInterstitialListener(listenerHolder.getInterstitialListener());
    }


    public abstract void
    init();

    protected void
    log(String msg) {
        // Logs at info level under the fixed tag, and only while the shared flag is set.
        if (SHOULD_LOG) Log.i(CLASS_NAME, msg);
    }

    public abstract void loadVideo();
    public abstract boolean hasVideo();
    public abstract void showVideo();

    public abstract void loadInterstitial();
    public abstract boolean hasInterstitial();
    public abstract void showInterstitial(String placement);

    public abstract Object buildRewardedVideoListener(ZalmevioRewardedVideoListener clientListener);
    public abstract Object  buildInterstitialListener(ZalmevioInterstitialListener clientListener);
}
