/*
 * The only event type the Shield functions use when they dispatch status events.
 */
package com.zalmevio.air.android.shield.events;

public class AndroidShieldEvent {
    public static String SHIELD = "SHIELD_ShieldEvent";
}
