/*
 * Sends attributes for a session to the Shield instance that InitFunction created, and reports the
 * outcome as a SHIELD status event whose action is SET_DATA. call takes a session id and a JSON
 * object string. setData checks that an instance exists, flattens the object's top-level entries
 * into string pairs, and sends them with a callback. On success the original JSON text is echoed
 * under "data". Every failure sends "success" false and an "error" message.
 */
package com.zalmevio.air.android.shield.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.shield.AndroidShieldExtension;
import com.zalmevio.air.android.shield.actions.AndroidShieldActions;
import com.zalmevio.air.android.shield.events.AndroidShieldEvent;
import com.calveria.android.Callback;
import com.calveria.android.Result;
import com.calveria.android.ShieldError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDataFunction implements FREFunction {
    private static final String TAG = "SetDataFunction";

    public SetDataFunction() {}

    public FREObject call(FREContext context, FREObject[] args) {
        Log.v(TAG, "call");

        // This must run before anything dispatches, because every dispatch goes through
        // extensionContext.
        AndroidShieldExtension.updateContext(context);

        try {
            // Missing or non-string arguments throw here, and the catch below reports them as a
            // SET_DATA failure.
            String sessionId = args[0].getAsString();
            String jsonString = args[1].getAsString(); // JSON DATA

            this.setData(sessionId, jsonString);
        } catch (Exception e) {
            e.printStackTrace();

            String msg = "{\"action\":\"" + AndroidShieldActions.SET_DATA + "\",\"success\":false" + ",\"" + "error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
        }

        return(null);
    }

    private void setData(String sessionId, final String jsonString) {
        Log.v(TAG, "sendData - jsonString:" + jsonString);

        try {
            // Without this check the call below would throw a NullPointerException. The outer
            // catch would then report only that exception's message.
            if (AndroidShieldExtension.shieldInstance == null) {
                String msg = "{\"action\":\"" + AndroidShieldActions.SET_DATA + "\",\"success\":false" + ",\"" + "error\":\"Shield not initialized\"}";
                AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
                return;
            }

            // Text that is not a JSON object, such as "[1]" or "abc", throws a JSONException and
            // is reported by the outer catch.
            JSONObject jsonObject = new JSONObject(jsonString); // JSON DATA

            // CONVERT TOP-LEVEL VALUES TO K/V STRING PAIRS
            Map<String, String> flatData = jsonToStringMap(jsonObject);

            // The session id is passed through unchecked. The id returned on success is only
            // logged.
            AndroidShieldExtension.shieldInstance.sendAttributesWithCallback(sessionId, flatData, new Callback<String>() {
                public void onCallback(Result<String> result) {
                    if (result instanceof Result.Success) {
                        String sessionIdResult = (String)((Result.Success)result).getData();
                        Log.v("SetDataFunction", "sendAttributes success - sessionId:" + sessionIdResult);

                        try {
                            // This echoes the caller's original string, not the flattened map. For
                            // input {"u":{"n":1}}, "data" is that same text.
                            JSONObject response = new JSONObject().put("action", AndroidShieldActions.SET_DATA).put("success", true)
                                    .put("data", jsonString);

                            AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();

                            String msg = "{\"action\":\"" + AndroidShieldActions.SET_DATA + "\",\"success\":false" + ",\"" + "error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                            AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
                        }
                    } else if (result instanceof Result.Failure) {
                        ShieldError shieldError = ((Result.Failure)result).getError();
                        Log.v("SetDataFunction", "sendAttributes error:" + shieldError.getErrorMessage());

                        String msg = "{\"action\":\"" + AndroidShieldActions.SET_DATA + "\",\"success\":false" + ",\"" + "error\":" + JSONObject.quote(String.valueOf(shieldError.getErrorMessage())) + "}";
                        AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            String msg = "{\"action\":\"" + AndroidShieldActions.SET_DATA + "\",\"success\":false" + ",\"" + "error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            AndroidShieldExtension.dispatch(AndroidShieldEvent.SHIELD, msg);
        }
    }

    /**
     * Only top-level keys are read; nested values become their JSON text. For
     * {"age":30,"tags":["x"],"u":{"n":1}} the map is age→"30", tags→"[\"x\"]" and u→"{\"n\":1}".
     */
    private static Map<String, String> jsonToStringMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        if (json != JSONObject.NULL) {
            Iterator<String> keys = json.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                // org.json returns JSON null as JSONObject.NULL, whose toString is "null". So
                // {"x":null} maps x to the text "null", not to a Java null.
                map.put(key, value != null ? value.toString() : null);
            }
        }

        return map;
    }
}
