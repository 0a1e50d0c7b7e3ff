/*
 * Enumerates the rewarded-video and interstitial ad events, each paired with a short string code
 * that getCode returns.
 */
package com.zalmevio.adsupport.common;

public enum AdEventType {
    /**
     * Rewarded-video codes start with r_ and interstitial codes with i_, followed by the event
     * name in lower camel case.
     */
    REWARDED_VIDEO_LOAD_SUCCESS ( "r_loadSuccess" ),
    REWARDED_VIDEO_LOAD_FAILURE ("r_loadFailure" ),
    REWARDED_VIDEO_STARTED ( "r_started" ),
    REWARDED_VIDEO_PLAYBACK_ERROR ( "r_playbackError" ),
    REWARDED_VIDEO_CLOSED ("r_closed" ),
    REWARDED_VIDEO_COMPLETED_REWARD ("r_completedReward" ),
    REWARDED_VIDEO_CLICKED ("r_clicked" ),
    INTERSTITIAL_READY ("i_ready" ),
    INTERSTITIAL_LOAD_FAILED ( "i_loadFailed" ),
    INTERSTITIAL_OPENED ( "i_opened" ),
    INTERSTITIAL_CLOSED ("i_closed" ),
    INTERSTITIAL_SHOW_SUCCEEDED ("i_showSucceeded" ),
    INTERSTITIAL_SHOW_FAILED ("i_showFailed" ),
    INTERSTITIAL_CLICKED ("i_clicked" );

    private String code;

    AdEventType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
