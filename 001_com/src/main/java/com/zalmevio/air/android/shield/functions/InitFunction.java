/*
 * Starts the Shield SDK with the app id and secret passed from ActionScript, and keeps the result
 * in AndroidShieldExtension.shieldInstance. call refreshes the shared context and reads the
 * arguments. init builds the config, sets the SDK log level from DebugChecker and registers a
 * callback. The outcome arrives asynchronously as a SHIELD status event whose action is INIT. On
 * success the device data is under "data"; on failure "success" is false and there is an "error"
 * message.
 */
package com.zalmevio.air.android.shield.functions;

import android.app.Application;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.shield.AndroidShieldExtension;
import com.zalmevio.air.android.shield.actions.AndroidShieldActions;
import com.zalmevio.air.android.shield.events.AndroidShieldEvent;
import com.zalmevio.air.android.shield.utils.DebugChecker;
import com.calveria.android.Callback;
import com.calveria.android.DeviceIntelligence;
import com.calveria.android.LogLevel;
import com.calveria.android.Result;
import com.calveria.android.ShieldConfig;
import com.calveria.android.ShieldError;
import com.calveria.android.ShieldFactory;

import org.json.JSONObject;

public class InitFunction implements FREFunction {
    private static final String TAG = "InitFunction";

    public InitFunction() {}

    public FREObject call(FREContext context, FREObject[] args) {
        Log.v(TAG, "call");

        // This must run first: the dispatches below need extensionContext, and init reads
        // appContext.
        AndroidShieldExtension.updateContext(context);

        try {
            // If fewer than two arguments are passed, or an argument is not a string, this throws.
            // The catch below reports that as an INIT failure.
            String shieldAppId = args[0].getAsString();
            String shieldSecret = args[1].getAsString();

            this.init((Application)AndroidShieldExtension.appContext.getApplicationContext(), shieldAppId, shieldSecret);
        } catch (Exception e) {
            e.printStackTrace();

            // String.valueOf turns a null message into the text "null". JSONObject.quote adds
            // surrounding quotes and escapes, so a message of bad "id" becomes "error":"bad
            // \"id\"".
            String msg = "{\"action\":\"" + AndroidShieldActions.INIT + "\",\"success\":false" + ",\"" + "error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
        }

        return(null);
    }

    /**
     * Returns right after registering the callback, so call returns null before any result is
     * known.
     */
    private void init(Application app, String shieldAppId, String shieldSecret) {
        Log.v(TAG, "init");

        try {
            ShieldConfig config = new ShieldConfig(shieldAppId, shieldSecret);

            // Verbose SDK logging only while a debugger is detected; otherwise the SDK logs
            // nothing.
            if (DebugChecker.detectDebugger()) {
                config.setLogLevel(LogLevel.VERBOSE);
            } else {
                config.setLogLevel(LogLevel.NONE);
            }

            // shieldInstance is set as soon as the factory returns, before the callback fires. A
            // non-null instance therefore does not mean the first result succeeded.
            AndroidShieldExtension.shieldInstance = ShieldFactory.createShieldWithCallback(app, config, new Callback<DeviceIntelligence>() {
                public void onCallback(Result<DeviceIntelligence> result) {
                    // A result that is neither Success nor Failure dispatches nothing.
                    if (result instanceof Result.Success) {
                        DeviceIntelligence deviceResult = (DeviceIntelligence)((Result.Success)result).getData();

                        String sessionId = deviceResult.getSessionId();
                        JSONObject deviceData = deviceResult.getData();

                        Log.v("Shield", "deviceResult:" + deviceData.toString());
                        Log.v("Shield", "sessionId:" + sessionId);

                        try {
                            // "data" holds the device JSON as a string, not as a nested object, so
                            // the receiver has to parse it again.
                            JSONObject response = new JSONObject().put("action", AndroidShieldActions.INIT).put("success", true)
                                    .put("data", deviceData.toString());

                            AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();

                            String msg = "{\"action\":\"" + AndroidShieldActions.INIT + "\",\"success\":false" + ",\"" + "error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                            AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
                        }
                    } else if (result instanceof Result.Failure) {
                        ShieldError shieldError = ((Result.Failure)result).getError();
                        Log.v("Shield", "error:" + shieldError.getErrorMessage());

                        String msg = "{\"action\":\"" + AndroidShieldActions.INIT + "\",\"success\":false" + ",\"" + "error\":" + JSONObject.quote(String.valueOf(shieldError.getErrorMessage())) + "}";
                        AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
                    }

                }
            });
        } catch (Exception e) {
            // This catches exceptions from building the config or calling the factory. Errors
            // inside the callback have their own catch.
            e.printStackTrace();

            String msg = "{\"action\":\"" + AndroidShieldActions.INIT + "\",\"success\":false" + ",\"" + "error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
        }
    }
}
