/*
 * Callbacks a client implements, one for each rewarded-video event listed in AdEventType.
 */
package com.zalmevio.adsupport.common;

public interface ZalmevioRewardedVideoListener {
    void onRewardedVideoLoadSuccess();
    void onRewardedVideoLoadFailure();
    void onRewardedVideoStarted();
    void onRewardedVideoPlaybackError();
    void onRewardedVideoClosed();
    void onRewardedVideoCompletedReward();
    void onRewardedVideoClicked();
}
