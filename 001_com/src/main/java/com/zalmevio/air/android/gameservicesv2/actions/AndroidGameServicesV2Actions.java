/*
 * Names the action strings placed in the "action" field of each game services result, one per
 * function.
 */
package com.zalmevio.air.android.gameservicesv2.actions;

public class AndroidGameServicesV2Actions {
    public static String START = "START_GameServicesV2Actions";
    public static String SIGN_IN = "SIGN_IN_GameServicesV2Actions";
    public static String SUBMIT_SCORE = "SUBMIT_SCORE_GameServicesV2Actions";
}
