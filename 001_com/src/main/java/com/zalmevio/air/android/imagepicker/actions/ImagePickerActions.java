/*
 * Holds the action tag that image picker events carry in their "action" field.
 */
package com.zalmevio.air.android.imagepicker.actions;

public class ImagePickerActions {

	public static String OPEN = "OPEN" + "_" + "ImagePickerActions";
}
