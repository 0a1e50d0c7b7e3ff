/*
 * Sends a handled error to Bugsnag for ActionScript. call takes the message string, and sendError
 * posts the report to the UI thread. The per-report callback sets the message as the error class
 * and copies the stored user record onto the event. Failures become NOTIFY status events with
 * success false, while success is reported from inside the callback.
 */
package com.zalmevio.air.android.bugsnag.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.bugsnag.AndroidBugsnagExtension;
import com.zalmevio.air.android.bugsnag.actions.AndroidBugsnagActions;
import com.zalmevio.air.android.bugsnag.events.AndroidBugsnagEvent;
import com.bugsnag.android.Event;
import com.bugsnag.android.OnErrorCallback;

import org.json.JSONObject;

public class NotifyFunction implements FREFunction {
	
	private static final String TAG = "NotifyFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.v(TAG, "call");
		
        AndroidBugsnagExtension.updateContext(context);
		
        try
        {
			// A missing or non-string argument throws here and is reported as a NOTIFY failure.
			String errorMessage = args[0].getAsString();
			sendError(errorMessage);
		} 
        catch (Exception e)
        {
			e.printStackTrace();
			
			String action = AndroidBugsnagActions.NOTIFY;
			// JSONObject.quote escapes the message, and String.valueOf turns a null message into
			// the text null.
			String error = "{\"action\":\"" + action + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
			
			AndroidBugsnagExtension.dispatch(AndroidBugsnagEvent.BUGSNAG, error);
		}
        
        // Returns before the report is sent; the outcome reaches ActionScript only as a status
        // event.
        return null;
	}
	
	private void sendError(String errorMessage)
	{
		Log.v(TAG, "notify");
		AndroidBugsnagExtension.extensionContext.getActivity().runOnUiThread(new Runnable() {
			public void run()
			{
				// Bugsnag not started yet: the message is dropped and no event is dispatched.
				if (AndroidBugsnagExtension.bugsnagClient == null)
				{
					return;
				}
				
				try
				{
		        	AndroidBugsnagExtension.bugsnagClient.notify(new Exception(errorMessage), new OnErrorCallback() {
		        		@Override
		        		public boolean onError(Event event) {
		        			
							// The report then shows the message as its error class instead of
							// java.lang.Exception.
							event.getErrors().get(0).setErrorClass(errorMessage);
							
							if(AndroidBugsnagExtension.bugsnagUserData != null)
							{
								// The user is set only when both id and name exist; the email slot
								// is left null.
								if(AndroidBugsnagExtension.bugsnagUserData.userId != null && AndroidBugsnagExtension.bugsnagUserData.userName != null)
								{
									event.setUser(AndroidBugsnagExtension.bugsnagUserData.userId, null, AndroidBugsnagExtension.bugsnagUserData.userName);
								}
								
								if(AndroidBugsnagExtension.bugsnagUserData.userContext != null)
								{
									event.setContext(AndroidBugsnagExtension.bugsnagUserData.userContext);
								}

								if(AndroidBugsnagExtension.bugsnagUserData.data != null)
								{
									// The whole merged map goes into the event-data metadata
									// section.
									event.addMetadata("event-data", AndroidBugsnagExtension.bugsnagUserData.data);
								}
							}
		                	
		        			try
				        	{
								String action = AndroidBugsnagActions.NOTIFY;
					        	
								JSONObject jsonMessage = new JSONObject().put("sent", true).put("errorMessage", errorMessage);
				        		
								JSONObject response = new JSONObject()
				        		.put("action", action)
				            	.put("success", true)
				            	.put("data", jsonMessage);
				            	
				            	// Dispatched while the callback runs, before delivery, so sent:
				            	// true means the report was kept for sending, not that it arrived.
				            	AndroidBugsnagExtension.dispatch(AndroidBugsnagEvent.BUGSNAG, response.toString());
				        	}
							catch(Exception e)
							{
								e.printStackTrace();
							}
		        			// Returning true keeps the report; false would discard it.
		        			return true;
		        		}
		        	});
				}
				catch (Exception e)
				{
					// Exceptions thrown on the UI thread can't reach call's catch, so they get
					// their own NOTIFY failure event here.
					e.printStackTrace();
					
					String action = AndroidBugsnagActions.NOTIFY;
					String error = "{\"action\":\"" + action + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
					
					AndroidBugsnagExtension.dispatch(AndroidBugsnagEvent.BUGSNAG, error);
				}
			}
		});
	}

}
