/*
 * Names the one event type under which every JSON payload here is dispatched.
 */
package com.zalmevio.air.android.wsocket.events;

public class AndroidWSocketEvent {
	public static String WSOCKET = "WSOCKET_WSocketEvent";
}
