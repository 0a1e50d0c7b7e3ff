/*
 * Stores the FREContext and the application Context in AndroidSafetynetExtension's static fields,
 * then dispatches INIT with an empty JSON object. AttestFunction reads appContext, so this must
 * run before any attestation. The application context is kept rather than the activity, so it
 * stays valid beyond that activity.
 */
package com.zalmevio.air.android.safetynet.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.safetynet.AndroidSafetynetExtension;
import com.zalmevio.air.android.safetynet.events.AndroidSafetynetEvent;

public class InitFunction implements FREFunction
{
	private static final String TAG = "AndroidSafetynet";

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
		
		AndroidSafetynetExtension.extensionContext = context;
		AndroidSafetynetExtension.appContext = context.getActivity().getApplicationContext();
		AndroidSafetynetExtension.dispatch(AndroidSafetynetEvent.INIT, "{}");
	}
}
