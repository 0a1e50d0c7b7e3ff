/*
 * Adapts the IronSource mediation SDK to the Zalmevio ad-engine interface. The load, availability
 * and show methods delegate to IronSource's static API. The two build methods wrap a Zalmevio
 * listener in an IronSource listener that logs each event and forwards most of them. init installs
 * the inherited listener fields into IronSource, sets the optional user id, and initialises the
 * SDK with the ad unit id, adding an integration check outside production. All calls act on
 * IronSource's single static SDK state rather than on anything held by this object.
 */
package com.zalmevio.adsupport.ironsource;

import android.app.Activity;
import android.content.Context;

import com.zalmevio.adsupport.common.ZalmevioAdsEngine;
import com.zalmevio.adsupport.common.ZalmevioAdsEngineType;
import com.zalmevio.adsupport.common.ZalmevioInterstitialListener;
import com.zalmevio.adsupport.common.ZalmevioListenerHolder;
import com.zalmevio.adsupport.common.ZalmevioRewardedVideoListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceAdsEngine extends ZalmevioAdsEngine {

    /**
     * Holds no state of its own. Every argument goes to the superclass, whose fields (activity,
     * adUnitId, userId, the two listeners and PROD) the methods below read.
     */
    public IronSourceAdsEngine(final ZalmevioAdsEngineType type,
                               final ZalmevioListenerHolder listenerHolder,
                               final String userId,
                               final String adUnitId,
                               final Activity activity,
                               final Context context,
                               boolean shouldLog,
                               boolean production) {
        super(type, listenerHolder, userId, adUnitId, activity, context,shouldLog, production);
    }

/****************************** Lifecycle methods ******************************/
    @Override
    public void init() {
        IronSource.onResume(activity);
        IronSource.onPause(activity);
        IronSource.shouldTrackNetworkState(activity, true);
        // Both casts require the inherited listener fields to hold IronSource listener objects,
        // such as those returned by the build methods below. Any other type throws
        // ClassCastException here, before IronSource.init is reached.
        IronSource.setRewardedVideoListener((RewardedVideoListener) rewardedVideoListener);
        IronSource.setInterstitialListener((InterstitialListener) interstitialListener);

        // A null or empty id skips setUserId entirely, so IronSource is never given a user id by
        // this engine.
        if(userId != null && !userId.equals("")) {
            IronSource.setUserId(userId);
        }

        IronSource.init(activity, adUnitId);
        // The integration validation runs only when PROD is false.
        if (!PROD){
            IntegrationHelper.validateIntegration(activity);
        }
    }

    @Override
    public void loadVideo() {
        IronSource.isRewardedVideoAvailable();
    }

    @Override
    public boolean hasVideo() {
        // Every availability query is logged along with its result.
        boolean hasVideo = IronSource.isRewardedVideoAvailable();
        log("A video is available? " + hasVideo);
        return hasVideo;
    }

    @Override
    public void showVideo() {
        // When no video is available, nothing is shown and the Zalmevio listener gets no callback.
        if (hasVideo()){
            log("Trying to show video");
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    @Override
    public boolean hasInterstitial() {
        boolean hasInterstitial = IronSource.isInterstitialReady();
        log("An interstitial is available? " + hasInterstitial);
        return hasInterstitial;
    }

    @Override
    public void showInterstitial(String placementId) {
         // Unlike showVideo, this performs no readiness check; placementId is handed to IronSource
         // exactly as given.
         IronSource.showInterstitial(placementId);
    }

    @Override
    public Object buildRewardedVideoListener(final ZalmevioRewardedVideoListener rewardedVideoListener) {
        // Opened and ended events are only logged; every other event is also forwarded to the
        // Zalmevio listener.
        return new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                log("onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                log("onRewardedVideoAdClosed");
                rewardedVideoListener.onRewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoAdEnded() {
                log("onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // Availability is reported as a load result: true calls onRewardedVideoLoadSuccess
                // and false calls onRewardedVideoLoadFailure, on every change IronSource reports.
                if (available){
                    rewardedVideoListener.onRewardedVideoLoadSuccess();
                } else {
                    rewardedVideoListener.onRewardedVideoLoadFailure();
                }
                log("onRewardedVideoAvailabilityChanged " + available);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                log("onRewardedVideoAdStarted");
                rewardedVideoListener.onRewardedVideoStarted();
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // The Placement is only logged. The Zalmevio listener is told that a reward was
                // earned, but receives no placement details.
                log("onRewardedVideoAdRewarded " + placement.toString());
                rewardedVideoListener.onRewardedVideoCompletedReward();
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                log("onRewardedVideoAdShowFailed");
                // The IronSourceError detail is logged nowhere and is not passed on; only the fact
                // of the failure reaches the Zalmevio listener.
                rewardedVideoListener.onRewardedVideoPlaybackError();
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                log("onRewardedVideoAdClicked " + placement.toString());
                rewardedVideoListener.onRewardedVideoClicked();
            }
        };
    }

    @Override
    public Object buildInterstitialListener(final ZalmevioInterstitialListener interstitialListener) {
        // Each IronSource interstitial event is logged under its own name and forwarded one-to-one
        // to the Zalmevio method of the same name. The IronSourceError arguments of the two
        // failure callbacks are dropped.
        return new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                log("onInterstitialAdReady");
                interstitialListener.onInterstitialAdReady();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                log("onInterstitialAdLoadFailed");
                interstitialListener.onInterstitialAdLoadFailed();
            }

            @Override
            public void onInterstitialAdOpened() {
                log("onInterstitialAdOpened");
                interstitialListener.onInterstitialAdOpened();
            }

            @Override
            public void onInterstitialAdClosed() {
                log("onInterstitialAdClosed");
                interstitialListener.onInterstitialAdClosed();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                log("onInterstitialAdShowSucceeded");
                interstitialListener.onInterstitialAdShowSucceeded();
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                log("onInterstitialAdShowFailed");
                interstitialListener.onInterstitialAdShowFailed();
            }

            @Override
            public void onInterstitialAdClicked() {
                log("onInterstitialAdClicked");
                interstitialListener.onInterstitialAdClicked();
            }
        };
    }
}
