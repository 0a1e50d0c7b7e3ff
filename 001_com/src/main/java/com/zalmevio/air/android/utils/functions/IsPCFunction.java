/*
 * Checks whether any of the system features named by the caller is present on the device and
 * reports the answer as a UTILS event with action IS_PC. The work runs on the UI thread, and the
 * call returns null immediately.
 */
package com.zalmevio.air.android.utils.functions;

import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.utils.AndroidUtilsExtension;
import com.zalmevio.air.android.utils.actions.AndroidUtilsActions;
import com.zalmevio.air.android.utils.events.AndroidUtilsEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsPCFunction implements FREFunction
{
    private static final String TAG = "AndroidUtils";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        Log.v(TAG, "IsPCFunction call");
        AndroidUtilsExtension.updateContext(freContext);

        AndroidUtilsExtension.extensionContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The first argument must be a JSON array of feature-name strings passed as
                    // text. A missing argument, a non-string or malformed JSON throws and yields a
                    // failure event.
                    String featuresJson = freObjects[0].getAsString();

                    boolean isPC = false;

                    JSONArray features = new JSONArray(featuresJson);
                    PackageManager packageManager = AndroidUtilsExtension.appContext.getPackageManager();
                    // Stops at the first feature found. For ["a","b","c"] with only "b" present,
                    // the loop checks "a", then "b", sets isPC and breaks; an empty array leaves
                    // false.
                    for(int i = 0; i < features.length(); i++)
                    {
                        if(packageManager.hasSystemFeature(features.getString(i)))
                        {
                            isPC = true;
                            break;
                        }
                    }

                    AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, new JSONObject()
                            .put("action", AndroidUtilsActions.IS_PC)
                            .put("success", true)
                            .put("data", new JSONObject()
                                    .put("isPC", isPC)
                            ).toString());
                } catch (Exception ex) {
                    Log.e(TAG, "IsPCFunction thrown exception: " + ex.getMessage());
                    AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, "{\"action\":\"" + AndroidUtilsActions.IS_PC + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}");
                }
            }
        });

        return null;
    }
}
