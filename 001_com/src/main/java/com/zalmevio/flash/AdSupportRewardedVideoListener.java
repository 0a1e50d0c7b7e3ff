/*
 * Relays rewarded-video callbacks from the ads engine to the AIR side as status events. Each of
 * the seven callbacks logs its name and maps to one AdEventType. The shared dispatch sends that
 * type's code with an empty level through the FREContext held since construction.
 */
package com.zalmevio.flash;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.zalmevio.adsupport.common.AdEventType;
import com.zalmevio.adsupport.common.ZalmevioRewardedVideoListener;

public class AdSupportRewardedVideoListener implements ZalmevioRewardedVideoListener
{
    private final static String TAG = "AdRewardedVideoListener";
    /**
     * Set once by the constructor; AdSupportExtensionContext passes itself, so events reach the
     * context that built the functions.
     */
    private final FREContext context;

    public AdSupportRewardedVideoListener(FREContext context)
    {
        this.context = context;
    }

    /**
     * The async form queues the event for the ActionScript side, so the callback does not wait for
     * it to be handled.
     */
    private void dispatch(AdEventType adEventType)
    {
        context.dispatchStatusEventAsync(adEventType.getCode(), "");
    }

    @Override
    public void onRewardedVideoLoadSuccess()
    {
        Log.i(TAG, "onRewardedVideoLoadSuccess");
        dispatch(AdEventType.REWARDED_VIDEO_LOAD_SUCCESS);
    }

    @Override
    public void onRewardedVideoLoadFailure()
    {
        Log.i(TAG, "onRewardedVideoLoadFailure");
        dispatch(AdEventType.REWARDED_VIDEO_LOAD_FAILURE);
    }

    @Override
    public void onRewardedVideoStarted()
    {
        Log.i(TAG, "onRewardedVideoStarted");
        dispatch(AdEventType.REWARDED_VIDEO_STARTED);
    }

    @Override
    public void onRewardedVideoPlaybackError()
    {
        Log.i(TAG, "onRewardedVideoPlaybackError");
        dispatch(AdEventType.REWARDED_VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void onRewardedVideoClosed()
    {
        Log.i(TAG, "onRewardedVideoClosed");
        dispatch(AdEventType.REWARDED_VIDEO_CLOSED);
    }

    /**
     * Sends REWARDED_VIDEO_COMPLETED_REWARD with no reward amount or name, since only the code
     * string is dispatched.
     */
    @Override
    public void onRewardedVideoCompletedReward()
    {
        Log.i(TAG, "onRewardedVideoCompletedReward");
        dispatch(AdEventType.REWARDED_VIDEO_COMPLETED_REWARD);
    }

    @Override
    public void onRewardedVideoClicked()
    {
        Log.i(TAG, "onRewardedVideoClicked");
        dispatch(AdEventType.REWARDED_VIDEO_CLICKED);
    }

}
