/*
 * Gives AIR the icons extension's only native function under the name "change"; dispose only logs.
 */
package com.zalmevio.air.android.icons;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.icons.functions.ChangeFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidIconsExtensionContext extends FREContext {
	private static final String TAG = "AndroidIcons";

	@Override
	public void dispose() {
		Log.d(TAG, "Context disposed.");
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The key must stay "change" to match the name the AIR side calls.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("change", new ChangeFunction());

		return functionMap;
	}
}
