/*
 * Returns the merged user data to ActionScript as JSON text, or the text undefined when there is
 * none, directly as the return value rather than through a status event.
 */
package com.zalmevio.air.android.bugsnag.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.bugsnag.AndroidBugsnagExtension;

public class GetDataFunction implements FREFunction {
	
	private static final String TAG = "GetDataFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.v(TAG, "call");
		FREObject returnObject = null;
		
        // Refreshes the shared context even though only stored state is read.
        AndroidBugsnagExtension.updateContext(context);
		
        try
        {
        	returnObject = FREObject.newObject(AndroidBugsnagExtension.mapToJsonString(AndroidBugsnagExtension.bugsnagUserData));
		} 
        catch (Exception e)
        {
			e.printStackTrace();
		}
        
        // Null if building the FREObject threw.
        return returnObject;
	}
}
