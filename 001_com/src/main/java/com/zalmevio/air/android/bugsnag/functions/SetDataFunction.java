/*
 * Lets ActionScript set the user id, name, context and extra data attached to Bugsnag reports.
 * call reads four string arguments and passes them to setData. setData merges them into the shared
 * record on the UI thread and dispatches a SET_DATA event with success true or false.
 */
package com.zalmevio.air.android.bugsnag.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.bugsnag.AndroidBugsnagExtension;
import com.zalmevio.air.android.bugsnag.actions.AndroidBugsnagActions;
import com.zalmevio.air.android.bugsnag.events.AndroidBugsnagEvent;
import com.zalmevio.air.android.bugsnag.utils.UserData;

import org.json.JSONObject;

public class SetDataFunction implements FREFunction
{

	private static final String TAG = "SetDataFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		Log.v(TAG, "call");

		AndroidBugsnagExtension.updateContext(context);

		try
		{
			// All four arguments must be present; a short array or a failed conversion is reported
			// as a SET_DATA failure.
			String userId = args[0].getAsString();
			String userName = args[1].getAsString();
			String userContext = args[2].getAsString();
			String rawUserData = args[3].getAsString();

			setData(userId, userName, userContext, rawUserData);

		}
		catch (Exception e)
		{
			e.printStackTrace();

			String action = AndroidBugsnagActions.SET_DATA;
			String error = "{\"action\":\"" + action + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

			AndroidBugsnagExtension.dispatch(AndroidBugsnagEvent.BUGSNAG, error);
		}

		return null;
	}

	public static void setData(final String userId, final String userName, final String userContext, final String rawUserData)
	{
		Log.v(TAG, "setData");
		// Runs later on the UI thread, after call has already returned null; extensionContext must
		// already be set.
		AndroidBugsnagExtension.extensionContext.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The merge keeps any id, name and context already stored, so a second call
					// can't replace them; only data keys are overwritten.
					UserData userData = new UserData(userId, userName, userContext, rawUserData);
					AndroidBugsnagExtension.updateUserData(userData);

					String action = AndroidBugsnagActions.SET_DATA;

					// userId, userName and userContext echo the arguments, which can differ from
					// the stored values after the merge; userData shows the merged map.
					JSONObject jsonMessage = new JSONObject()
					.put("userId", userId)
					.put("userName", userName)
					.put("userContext", userContext)
					.put("userData", AndroidBugsnagExtension.mapToJsonString(AndroidBugsnagExtension.bugsnagUserData))
					.put("updated", true);

					JSONObject response = new JSONObject()
					.put("action", action)
					.put("success", true)
					.put("data", jsonMessage);

					AndroidBugsnagExtension.dispatch(AndroidBugsnagEvent.BUGSNAG, response.toString());

				}
				catch (Exception e)
				{
					// Errors here happen after call returned, so they need this separate SET_DATA
					// failure event.
					e.printStackTrace();

					String action = AndroidBugsnagActions.SET_DATA;
					String error = "{\"action\":\"" + action + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

					AndroidBugsnagExtension.dispatch(AndroidBugsnagEvent.BUGSNAG, error);
				}
			}
		});
	}
}
