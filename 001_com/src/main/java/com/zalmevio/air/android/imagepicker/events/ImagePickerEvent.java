/*
 * Holds the status-event code under which image picker results reach AIR.
 */
package com.zalmevio.air.android.imagepicker.events;

public class ImagePickerEvent {

	public static String IMAGE_PICKER = "IMAGE_PICKER" +"_"+"ImagePickerEvent";
	
}
