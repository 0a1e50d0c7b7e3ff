/*
 * Gives AIR the extension's two native functions under the names "init" and "attest"; dispose only
 * logs.
 */
package com.zalmevio.air.android.safetynet;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.safetynet.functions.AttestFunction;
import com.zalmevio.air.android.safetynet.functions.InitFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidSafetynetExtensionContext extends FREContext
{
	private static final String TAG = "AndroidSafetynet";

	@Override
	public void dispose()
	{
		Log.d(TAG, "Context disposed.");
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map is built on every call, and both keys must match the names the AIR side calls.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("init", new InitFunction());
		functionMap.put("attest", new AttestFunction());

		return functionMap;
	}
}
