/*
 * Fetches the Singular session id and dispatches it as a GET_SESSION_ID payload, polling until the
 * SDK has one. call refreshes the extension context, starts getSessionId and returns null at once,
 * so the id only ever arrives through a dispatch.
 */
package com.zalmevio.air.android.singular.functions;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.singular.AndroidSingularExtension;
import com.zalmevio.air.android.singular.actions.AndroidSingularActions;
import com.zalmevio.air.android.singular.events.AndroidSingularEvent;
import com.singular.sdk.Singular;

import org.json.JSONObject;

public class GetSessionIdFunction implements FREFunction {
	
	private static final String TAG = "GetSessionIdFunction";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) {
		
		Log.v(TAG, "call");
		
		//update context
		AndroidSingularExtension.updateContext(context);
		
		getSessionId();
		
		return null;
	}
	
	private void getSessionId() {
		Log.v(TAG, "getSessionId");
		
		try {
			
			// no session yet: retry later on the main thread
			if(Singular.getSessionId() == -1){
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
		            @Override
		            public void run() {
		               getSessionId();
		            }
		        }, 2000);
				return;
			}
			
			String sessionId = Long.toString(Singular.getSessionId());
			
			AndroidSingularExtension.dispatch(
				AndroidSingularEvent.SINGULAR, 
				new JSONObject()
					.put(
						"action",
						AndroidSingularActions.GET_SESSION_ID
					)
                    .put(
                        "success",
                        true
                    )
					.put(
						"data",
						new JSONObject()
							.put(
								"sessionId",
								sessionId
							)
					)
					.toString()
			);
			
		} catch(Exception e) {
			e.printStackTrace();
			// The payload is built by string concatenation, which avoids another checked
			// JSONException. String.valueOf turns a null message into the text null, which
			// JSONObject.quote then escapes into a valid JSON string.
			AndroidSingularExtension.dispatch(AndroidSingularEvent.SINGULAR, "{\"action\":\"" + AndroidSingularActions.GET_SESSION_ID + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
		}
	}
	
}
