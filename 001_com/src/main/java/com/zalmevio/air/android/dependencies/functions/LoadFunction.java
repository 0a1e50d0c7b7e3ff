/*
 * Handles the ActionScript load call. It records the calling context, then posts to the UI thread
 * a dispatch of a fixed success JSON under the dependencies event. The call itself returns null at
 * once, so the outcome reaches ActionScript only through that asynchronous status event.
 */
package com.zalmevio.air.android.dependencies.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.dependencies.AndroidDependenciesExtension;
import com.zalmevio.air.android.dependencies.actions.AndroidDependenciesActions;
import com.zalmevio.air.android.dependencies.events.AndroidDependenciesEvent;

public class LoadFunction implements FREFunction
{
    private final static String TAG = "AndroidDependencies";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        Log.v(TAG, "load call");

        // Must come before runOnUiThread, which reads the static context that this call sets.
        AndroidDependenciesExtension.updateContext(freContext);

        AndroidDependenciesExtension.extensionContext.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v(TAG, "load success");

                AndroidDependenciesExtension.dispatch(AndroidDependenciesEvent.DEPENDENCIES,
                        "{\"action\":\"" + AndroidDependenciesActions.LOAD + "\",\"success\":true,\"data\":{\"loaded\":true}}");
            }
        });

        return null;
    }
}
