/*
 * Sends a named event with JSON attributes to the Singular SDK and reports it as a TRACK payload.
 * call reads id, key and an attributes string and passes them to track. track parses the
 * attributes, calls Singular.eventJSON, and echoes id, key, sent and the parsed payload. A failure
 * in either step produces a success-false payload with id, key and the error.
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

public class TrackFunction implements FREFunction {
	
	private static final String TAG = "TrackFunction";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) {
		
		Log.v(TAG, "call");
		
		//update context
		AndroidSingularExtension.updateContext(context);
		
		// Declared before the try so the failure payload keeps any id and key already read.
		String  id = null;
		String  key = null;

		try {
			id      = args[0].getAsString();
			key     = args[1].getAsString();
			String attributes = args[2].getAsString();
			track(id, key, attributes);
			return null;

		}catch(Exception e) {
			e.printStackTrace();
			try{
				AndroidSingularExtension.dispatch(AndroidSingularEvent.SINGULAR,
						new JSONObject()
								.put(
										"action",
										AndroidSingularActions.TRACK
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
														"sent",
														false
												)
												.put(
														"key",
														key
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
	
	private void track(String id, String key, String attributes) {
		Log.v(TAG, "track");
		try {
			
			// attributes must be the text of a JSON object. For example, {"level":3} becomes the
			// payload {"level":3}, while an array or malformed text throws a JSONException and
			// goes to the failure branch.
			JSONObject attr       = new JSONObject(attributes);
			// sent is the SDK's own result. success stays true even when sent is false, since it
			// only marks that no exception occurred.
			boolean    sent       = Singular.eventJSON(key, attr);
			AndroidSingularExtension.dispatch(
				AndroidSingularEvent.SINGULAR, 
				new JSONObject()
					.put(
						"action",
						AndroidSingularActions.TRACK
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
								"sent",
								sent
							) 
							.put(
								"key",
								key
							) 
							.put(
								"payload",
								attr
							)
					)
					.toString()
			);
			
		} catch(Exception e) {
			e.printStackTrace();
			
			try {
				AndroidSingularExtension.dispatch(
					AndroidSingularEvent.SINGULAR, 
					new JSONObject()
						.put(
							"action",
							AndroidSingularActions.TRACK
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
								)
								.put(
									"sent",
									false
								) 
								.put(
									"key",
									key
								) 
						)
						.put(
							"error",
							e.getMessage()
						)
						.toString()
				);
			} catch(Exception _e) {
			}
		}
	}
	
}
