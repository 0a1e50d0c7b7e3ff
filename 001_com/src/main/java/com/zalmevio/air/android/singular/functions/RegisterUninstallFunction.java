/*
 * Passes a Firebase Cloud Messaging device token to the Singular SDK and reports the result as a
 * REGISTER_UNINSTALL payload. call reads id and token and calls register. If parsing fails, call
 * reports it; if the SDK call or JSON building fails, register reports it. Both send registered
 * false.
 */
package com.zalmevio.air.android.singular.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.singular.AndroidSingularExtension;
import com.zalmevio.air.android.singular.actions.AndroidSingularActions;
import com.zalmevio.air.android.singular.events.AndroidSingularEvent;
import com.singular.sdk.Singular;

import org.json.JSONObject;

public class RegisterUninstallFunction implements FREFunction {
	
	private static final String TAG = "RegisterUninstallFunc";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) {
		
		Log.v(TAG, "call");
		
		//update context
		AndroidSingularExtension.updateContext(context);

		// Declared outside the try so a failure after reading args[0] still echoes the id. If
		// args[0] itself fails, put leaves the null id out of the payload.
		String id = null;

		try {
			id      = args[0].getAsString();
			String token = args[1].getAsString();
			register(id, token);
			return null;
		}catch(Exception e) {
			e.printStackTrace();
			// JSONObject.put declares the checked JSONException, so the failure dispatch gets its
			// own try, and an error there is ignored.
			try{
				AndroidSingularExtension.dispatch(AndroidSingularEvent.SINGULAR,
						new JSONObject()
								.put(
										"action",
										AndroidSingularActions.REGISTER_UNINSTALL
								)
								.put(
										"success",
										false
								)
								.put(
										"data",
										new JSONObject()
												.put(
														"id",
														id
												).put(
														"registered",
														false
												)
								)
								.put(
										"error",
										e.getMessage()
								)
								.toString()
				);
			}catch (Exception ignored){}
			return null;
		}
	}


	 private void register(String id, String token) {
		Log.v(TAG, "register");
		 try {
			 
			 // setFCMDeviceToken returns nothing, so registered true only means this call did not
			 // throw. Only the success payload echoes the token back.
			 Singular.setFCMDeviceToken(token);
			 AndroidSingularExtension.dispatch(
					 AndroidSingularEvent.SINGULAR,
					 new JSONObject()
							 .put(
									 "action",
									 AndroidSingularActions.REGISTER_UNINSTALL
							 )
							 .put(
									 "success",
									 true
							 )
							 .put(
									 "data",
									 new JSONObject()
									.put(
										"id",
										id
									)
									.put(
										"registered",
										true
									)
									.put(
										"token",
										token
									)
							 )
							 .toString()
			 );
		}catch(Exception e){
			e.printStackTrace();
			try{
				AndroidSingularExtension.dispatch(AndroidSingularEvent.SINGULAR,
						new JSONObject()
								.put(
										"action",
										AndroidSingularActions.REGISTER_UNINSTALL
								)
								.put(
										"success",
										false
								)
								.put(
										"data",
										new JSONObject()
												.put(
														"id",
														id
												).put(
														"registered",
														false
												)
								)
								.put(
										"error",
										e.getMessage()
								)
								.toString()
				);
			}catch (Exception ignored){}
		}
	}
}
