/*
 * Gives AIR the dependencies extension's only native function under the name "load". dispose only
 * logs.
 */
package com.zalmevio.air.android.dependencies;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.dependencies.functions.LoadFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidDependenciesExtensionContext extends FREContext
{
	private static final String TAG = "androidDependencies";

	@Override
	public void dispose()
	{
		Log.d(TAG, "Context disposed.");
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map and a new function object are built on every call.
		final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("load", new LoadFunction());

		return functionMap;
	}
}
