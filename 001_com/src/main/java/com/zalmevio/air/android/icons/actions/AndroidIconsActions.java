/*
 * Holds the action tag that icon events carry in their "action" field.
 */
package com.zalmevio.air.android.icons.actions;

public class AndroidIconsActions {

	public static String CHANGE = "CHANGE" + "_" + "IconsActions";
}
