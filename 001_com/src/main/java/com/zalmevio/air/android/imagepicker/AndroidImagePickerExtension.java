/*
 * Keeps the static state shared by the image picker's function and context: the current
 * FREContext, its application Context, the pending pick requests, and request code 2, which
 * matches the chooser's result. updateContext must run before dispatch or any use of appContext,
 * and dispose clears all three references.
 */
package com.zalmevio.air.android.imagepicker;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import org.json.JSONArray;

public class AndroidImagePickerExtension implements FREExtension
{
	private static final String TAG = "AndroidImagePicker";

	public static int PICK_IMAGE_RESULT = 2;
	
	public static FREContext extensionContext;
	public static Context appContext;
	public static JSONArray requests;
	
	@Override
	public void dispose() 
	{
    	Log.d(TAG, "Extension disposed.");  
    	
    	appContext = null;
    	extensionContext = null;
    	requests = null;
	}

	@Override
	public void initialize() 
	{
    	Log.d(TAG, "Extension initialized.");  
	}

	@Override
	public FREContext createContext(String extId) 
	{
    	return new AndroidImagePickerExtensionContext();
	}
	
	public static void updateContext (FREContext context) {
		Log.d(TAG, "updateContext - freContext:"+context);
		
		extensionContext = context;
		appContext = extensionContext.getActivity().getApplicationContext();	    
	}
	
	public static void dispatch(String event, String message) {
		extensionContext.dispatchStatusEventAsync(event, message);
	}	
}
