/*
 * Exposes the WebSocket functions to the AIR runtime by registering each one under the name the
 * ActionScript side calls.
 */
package com.zalmevio.air.android.wsocket;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.wsocket.functions.AddConnectionFunction;
import com.zalmevio.air.android.wsocket.functions.CloseFunction;
import com.zalmevio.air.android.wsocket.functions.ConnectedFunction;
import com.zalmevio.air.android.wsocket.functions.DestroyFunction;
import com.zalmevio.air.android.wsocket.functions.SendFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidWSocketExtensionContext extends FREContext
{
	private static final String TAG = "AndroidWSocket";

	@Override
	public void dispose()
	{
		// Holds no resources of its own; client cleanup happens in the extension's dispose.
		Log.d(TAG, "Context disposed.");
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map with fresh function instances is built on every call; some runtime names
		// differ from the class names, e.g. isConnected maps to ConnectedFunction.
		final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("addConnection", new AddConnectionFunction());
		functionMap.put("close", new CloseFunction());
		functionMap.put("send", new SendFunction());
		functionMap.put("isConnected", new ConnectedFunction());
		functionMap.put("destroy", new DestroyFunction());

		return functionMap;
	}
}
