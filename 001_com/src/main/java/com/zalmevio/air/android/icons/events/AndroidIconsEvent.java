/*
 * Holds the status-event code under which icon results reach the AIR side.
 */
package com.zalmevio.air.android.icons.events;

public class AndroidIconsEvent {

	public static String ICONS = "ICONS" + "_" + "IconsEvent";
}
