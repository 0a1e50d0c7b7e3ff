/*
 * Gives AIR the crash-reporting extension's native functions, keyed by the names the AIR side
 * calls them by. dispose only logs and releases nothing.
 */
package com.zalmevio.air.android.bugsnag;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.bugsnag.functions.GetDataFunction;
import com.zalmevio.air.android.bugsnag.functions.NotifyFunction;
import com.zalmevio.air.android.bugsnag.functions.SetDataFunction;
import com.zalmevio.air.android.bugsnag.functions.StartFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidBugsnagExtensionContext extends FREContext
{
	private static final String TAG = "AndroidBugsnag";

	@Override
	public void dispose()
	{
		Log.d(TAG, "Context disposed.");
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map is built on every call. Changing a key makes the AIR call of the old name no
		// longer find its function.
		final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("start", new StartFunction());
		functionMap.put("setData", new SetDataFunction());
		functionMap.put("getData", new GetDataFunction());
		functionMap.put("notify", new NotifyFunction());

		return functionMap;
	}
}
