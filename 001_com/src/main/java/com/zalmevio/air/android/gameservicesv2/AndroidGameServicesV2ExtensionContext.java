/*
 * Exposes the three game services functions to ActionScript and subscribes to the AIR activity
 * wrapper's result and state-change callbacks for as long as the context lives. The constructor
 * registers this context with the wrapper and dispose unregisters it, so a context that is never
 * disposed keeps receiving callbacks. The three callbacks only log what they receive. Sign-in
 * outcomes are read from the Play Games task listeners in SignInFunction, not from
 * onActivityResult.
 */
package com.zalmevio.air.android.gameservicesv2;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidGameServicesV2ActivityResultCallback;
import com.adobe.air.AndroidGameServicesV2StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.gameservicesv2.functions.SignInFunction;
import com.zalmevio.air.android.gameservicesv2.functions.StartFunction;
import com.zalmevio.air.android.gameservicesv2.functions.SubmitScoreFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidGameServicesV2ExtensionContext
        extends FREContext
        implements AndroidGameServicesV2ActivityResultCallback, AndroidGameServicesV2StateChangeCallback{

    private final static String TAG = "AndroidGameServicesV2";

    /**
     * Fetched once per context, so the same wrapper reference is used both to add and to remove
     * the listeners.
     */
    private final AndroidActivityWrapper activityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

    public AndroidGameServicesV2ExtensionContext()
    {
        activityWrapper.addActivityResultListener(this);
        activityWrapper.addActivityStateChangeListner(this);
    }

    @Override
    public void dispose()
    {
        Log.d(TAG, "Context disposed.");

        activityWrapper.removeActivityResultListener(this);
        activityWrapper.removeActivityStateChangeListner(this);
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // Builds new function instances on every call. The keys are the names ActionScript uses to
        // call each function, so renaming a key breaks the matching ActionScript call.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("start", new StartFunction());
        functionMap.put("signIn", new SignInFunction());
        functionMap.put("submitScore", new SubmitScoreFunction());

        return functionMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.d(TAG, "onActivityResult - requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + intent);
    }

    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState activityState)
    {
        Log.d(TAG, "onActivityStateChanged - activityState:" + activityState);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        Log.d(TAG, "onConfigurationChanged - configuration:" + configuration);
    }
}
