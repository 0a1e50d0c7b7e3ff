/*
 * Records the FREContext and the application Context in AndroidUtilsExtension's static fields,
 * then signals INIT with "{}". Both fields are assigned before the INIT dispatch, and code that
 * reads them depends on this call having run.
 */
package com.zalmevio.air.android.utils.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.utils.AndroidUtilsExtension;
import com.zalmevio.air.android.utils.events.AndroidUtilsEvent;

public class InitFunction implements FREFunction
{
	private static final String TAG = "AndroidUtils";

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		Log.v(TAG, "call");

		initContext(context);

		return null;
	}


	private void initContext(FREContext context)
	{
		Log.v(TAG, "initContext");
		
		AndroidUtilsExtension.extensionContext = context;
		AndroidUtilsExtension.appContext = context.getActivity().getApplicationContext();
		AndroidUtilsExtension.dispatch(AndroidUtilsEvent.INIT, "{}");
	}
}
