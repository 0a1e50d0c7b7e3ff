package com.zalmevio.adsupport.common;

/**
 * Network-neutral rewarded-video events that engines map their network callbacks onto.
 */
public interface ZalmevioRewardedVideoListener {

    void onRewardedVideoStarted();

    void onRewardedVideoCompletedReward();

    void onRewardedVideoLoadSuccess();

    void onRewardedVideoLoadFailure();

    void onRewardedVideoClosed();

    void onRewardedVideoPlaybackError();

    void onRewardedVideoClicked();
}
