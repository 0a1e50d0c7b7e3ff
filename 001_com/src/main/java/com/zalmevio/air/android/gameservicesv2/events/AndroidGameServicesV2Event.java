/*
 * Names the single status event code under which every game services result is dispatched.
 */
package com.zalmevio.air.android.gameservicesv2.events;

public class AndroidGameServicesV2Event
{
    public static String GAMES = "GAMES_GameServicesV2Event";
}
