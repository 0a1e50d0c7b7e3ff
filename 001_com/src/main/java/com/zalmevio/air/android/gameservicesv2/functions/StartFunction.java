/*
 * Initializes the Play Games SDK on the UI thread with the application Context and reports the
 * outcome as a START result under the games event. The call returns null right away. On success,
 * data.started is true; any exception from initialization or from building the JSON becomes a
 * failure result whose error is the exception message.
 */
package com.zalmevio.air.android.gameservicesv2.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.gameservicesv2.AndroidGameServicesV2Extension;
import com.zalmevio.air.android.gameservicesv2.actions.AndroidGameServicesV2Actions;
import com.zalmevio.air.android.gameservicesv2.events.AndroidGameServicesV2Event;
import com.google.android.gms.games.PlayGamesSdk;

import org.json.JSONObject;

public class StartFunction implements FREFunction
{
    private final static String TAG = "AndroidGameServicesV2";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        Log.v(TAG, "call");

        // Must run first, because start reads both static fields that this call sets.
        AndroidGameServicesV2Extension.updateContext(freContext);

        start();

        return null;
    }

    private void start()
    {
        Log.v(TAG, "start");

        AndroidGameServicesV2Extension.extensionContext.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    PlayGamesSdk.initialize(AndroidGameServicesV2Extension.appContext);

                    AndroidGameServicesV2Extension.dispatch(AndroidGameServicesV2Event.GAMES,
                            new JSONObject().put("action", AndroidGameServicesV2Actions.START).put("success", true).put("data",new JSONObject().put("started",true)).toString()
                    );
                }
                catch (Exception e)
                {
                    Log.e(TAG, String.valueOf(e.getMessage()));

                    // Built with string concatenation and JSONObject.quote, neither of which
                    // throws a checked exception, so the failure path needs no further try. A null
                    // message is sent as the string null.
                    AndroidGameServicesV2Extension.dispatch(AndroidGameServicesV2Event.GAMES,
                            "{\"action\":\"" + AndroidGameServicesV2Actions.START + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}"
                    );
                }
            }
        });
    }
}
