/*
 * Starts Bugsnag once per process and connects it to the shared state. call stores the context and
 * posts start to the UI thread. start first merges sensor and device facts into the user record,
 * then builds the client with manual sessions. It registers a session callback that dispatches the
 * START success event and an error callback that refreshes the tamper flags and copies user data
 * onto each report, then opens the session. Errors during setup become a START failure event.
 */
package com.zalmevio.air.android.bugsnag.functions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.bugsnag.AndroidBugsnagExtension;
import com.zalmevio.air.android.bugsnag.actions.AndroidBugsnagActions;
import com.zalmevio.air.android.bugsnag.events.AndroidBugsnagEvent;
import com.zalmevio.air.android.bugsnag.utils.DebugChecker;
import com.zalmevio.air.android.bugsnag.utils.FridaCheck;
import com.zalmevio.air.android.bugsnag.utils.UserData;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.bugsnag.android.ErrorTypes;
import com.bugsnag.android.Event;
import com.bugsnag.android.OnErrorCallback;
import com.bugsnag.android.OnSessionCallback;
import com.bugsnag.android.Session;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StartFunction implements FREFunction
{
	private static final String TAG = "StartFunction";

	@Override
	public FREObject call (FREContext context, FREObject[] args)
	{
		Log.v(TAG, "call");

		AndroidBugsnagExtension.updateContext(context);
		start();
		
		return null;
	}

	private void start()
	{
		Log.v(TAG, "start");
		AndroidBugsnagExtension.extensionContext.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A client already exists, so repeat calls do nothing and dispatch no event.
				if (AndroidBugsnagExtension.bugsnagClient != null)
				{
					return;
				}

				try
				{
					// Runs before Bugsnag.start so the stored data already holds these keys once
					// the client exists.
					initSensorBehaviorCheck();
					updateUserData();

					// Configuration.load reads settings such as the API key from the app manifest.
					Configuration configuration = Configuration.load(AndroidBugsnagExtension.appContext);
					// With automatic sessions off, the session begins only through startSession at
					// the end, which in turn runs onSession.
					configuration.setAutoTrackSessions(false);
					// With zero the library doesn't end the launch period on a timer;
					// markLaunchCompleted below ends it.
					configuration.setLaunchDurationMillis(0);
					configuration.setEnabledErrorTypes(new ErrorTypes(true, true, false, false));

					AndroidBugsnagExtension.updateClient(Bugsnag.start(AndroidBugsnagExtension.appContext, configuration));

					// This callback, not start itself, sends the START success event, so
					// ActionScript hears of success only once the session begins.
					AndroidBugsnagExtension.bugsnagClient.addOnSession(new OnSessionCallback()
					{
						@Override
						public boolean onSession(Session session)
						{
							Log.v(TAG, "onSession - session:" + session.toString());
							try
							{
								// inForeground is fixed to true here, while onError reads the real
								// state; debug is true if any of the three checks is.
								JSONObject json = new JSONObject()
								.put("inForeground", true)
								.put("jailbroken", session.getDevice().getJailbroken())
								.put("debug", DebugChecker.isDebuggable(AndroidBugsnagExtension.appContext) || DebugChecker.detectDebugger() || DebugChecker.hasTracerPid())
								.put("frida", FridaCheck.checkRunningProcesses());

								UserData userData = new UserData(null, null, null, json.toString());
								// Each session overwrites these four data keys with fresh values.
								AndroidBugsnagExtension.updateUserData(userData);

								String action = AndroidBugsnagActions.START;

								JSONObject jsonMessage = new JSONObject()
								.put("started", true)
								.put("userData", AndroidBugsnagExtension.mapToJsonString(AndroidBugsnagExtension.bugsnagUserData));

								JSONObject response = new JSONObject()
								.put("action", action)
								.put("success", true)
								.put("data", jsonMessage);

								AndroidBugsnagExtension.dispatch(AndroidBugsnagEvent.BUGSNAG, response.toString());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// Returning true lets the session proceed.
							return true;
						}
					});

					AndroidBugsnagExtension.bugsnagClient.addOnError(new OnErrorCallback()
					{
						@Override
						public boolean onError(Event event)
						{
							Log.v(TAG, "onError - event:" + event.toString());

							UserData userData = null;
							try
							{
								// Flags are recomputed for each report, so the attached data
								// reflects the moment of the error.
								JSONObject json = new JSONObject()
								.put("inForeground", event.getApp().getInForeground())
								.put("jailbroken", event.getDevice().getJailbroken())
								.put("debug", DebugChecker.isDebuggable(AndroidBugsnagExtension.appContext) || DebugChecker.detectDebugger() || DebugChecker.hasTracerPid())
								.put("frida", FridaCheck.checkRunningProcesses());

								userData = new UserData(null, null, null, json.toString());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							AndroidBugsnagExtension.updateUserData(userData);

							// Same copying as NotifyFunction's callback: user only with both id
							// and name, context if set, and the full map as event-data metadata.
							if (AndroidBugsnagExtension.bugsnagUserData != null)
							{
								if (AndroidBugsnagExtension.bugsnagUserData.userId != null && AndroidBugsnagExtension.bugsnagUserData.userName != null)
								{
									event.setUser(AndroidBugsnagExtension.bugsnagUserData.userId, null, AndroidBugsnagExtension.bugsnagUserData.userName);
								}

								if (AndroidBugsnagExtension.bugsnagUserData.userContext != null)
								{
									event.setContext(AndroidBugsnagExtension.bugsnagUserData.userContext);
								}

								if (AndroidBugsnagExtension.bugsnagUserData.data != null)
								{
									event.addMetadata("event-data", AndroidBugsnagExtension.bugsnagUserData.data);
								}
							}

							return true;
						}
					});

					// Ends the launch period right after setup, since the zero launch duration
					// leaves it open.
					Bugsnag.markLaunchCompleted();

					// Triggers onSession above.
					AndroidBugsnagExtension.bugsnagClient.startSession();
				}
				catch (Exception e)
				{
					e.printStackTrace();

					String action = AndroidBugsnagActions.START;
					String error = "{\"action\":\"" + action + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

					AndroidBugsnagExtension.dispatch(AndroidBugsnagEvent.BUGSNAG, error);
				}
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	public static void initSensorBehaviorCheck() throws JSONException
	{
		// Looks up the magnetic and accelerometer sensors and records the slower one's name. It
		// also records bad sensor behavior when at least one sensor exists.
		Log.v(TAG, "initSensorBehaviorCheck");

		AndroidBugsnagExtension.sensorManager = (SensorManager) AndroidBugsnagExtension.appContext.getSystemService(Context.SENSOR_SERVICE);
		Log.v(TAG, "sensorManager:" + AndroidBugsnagExtension.sensorManager);

		AndroidBugsnagExtension.magnetic = AndroidBugsnagExtension.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		AndroidBugsnagExtension.accelerometer = AndroidBugsnagExtension.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		Log.v(TAG, "magnetic:" + AndroidBugsnagExtension.magnetic);
		Log.v(TAG, "accelerometer:" + AndroidBugsnagExtension.accelerometer);

		// Either sensor may be missing on the device
		if (AndroidBugsnagExtension.magnetic != null && AndroidBugsnagExtension.accelerometer != null)
		{
			// getMinDelay is in microseconds and larger means slower: magnetic 20000 against
			// accelerometer 10000 picks the magnetic sensor, and a tie also picks it.
			AndroidBugsnagExtension.slowestSensor = (AndroidBugsnagExtension.magnetic.getMinDelay() >= AndroidBugsnagExtension.accelerometer.getMinDelay()) ? AndroidBugsnagExtension.magnetic.getName() : AndroidBugsnagExtension.accelerometer.getName();
		}
		else if (AndroidBugsnagExtension.magnetic != null)
		{
			AndroidBugsnagExtension.slowestSensor = AndroidBugsnagExtension.magnetic.getName();
		}
		else if (AndroidBugsnagExtension.accelerometer != null)
		{
			AndroidBugsnagExtension.slowestSensor = AndroidBugsnagExtension.accelerometer.getName();
		}

		// A new list on each start; dispose only empties it.
		AndroidBugsnagExtension.activities = new ArrayList<>();

		if (AndroidBugsnagExtension.magnetic != null || AndroidBugsnagExtension.accelerometer != null)
		{
			// Passing true makes badSensorBehavior true whatever the readings, so the first start
			// records true; with no sensors nothing is recorded.
			AndroidBugsnagExtension.processSensorActivity(true);
		}
	}

	//======================================================================

	public static void updateUserData() throws JSONException
	{
		// Merges device facts as data keys: isTablet, hasTelephonyFeature and both operator names.
		// This no-argument method differs from AndroidBugsnagExtension.updateUserData, which it
		// calls.
		PackageManager packageManager = AndroidBugsnagExtension.appContext.getPackageManager();

		JSONObject json = new JSONObject()
		.put("isTablet", isTablet(AndroidBugsnagExtension.appContext))
		.put("hasTelephonyFeature", packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
		.put("networkOperatorName", getNetworkOperatorName(AndroidBugsnagExtension.appContext))
		.put("simOperatorName", getSimOperatorName(AndroidBugsnagExtension.appContext));

		UserData userData = new UserData(null, null, null, json.toString());
		AndroidBugsnagExtension.updateUserData(userData);
	}

	//======================================================================

	private static boolean isTablet(Context context)
	{
		boolean xlarge = false;

		try
		{
			// First test: the screen size class must be large or larger.
			xlarge = ((context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE);

			if (xlarge)
			{
				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				// Diagonal in inches from pixels over dots per inch: 1200x1920 at 240 dpi gives 5
				// and 8 inches, and sqrt(25+64) ≈ 9.4, so tablet.
				double inches = Math.sqrt((displayMetrics.heightPixels / displayMetrics.ydpi) * (displayMetrics.heightPixels / displayMetrics.ydpi) + (displayMetrics.widthPixels / displayMetrics.xdpi) * (displayMetrics.widthPixels / displayMetrics.xdpi));

				// Large screens under 7 inches count as non-tablets.
				xlarge = (inches >= 7.0);
			}
		}
		catch (Exception e)
		{
		}

		// An exception leaves xlarge at its last value, which is false if the first test failed.
		return xlarge;
	}

	//======================================================================

	private static String getNetworkOperatorName(Context context)
	{
		// Any exception yields null, and JSONObject.put then leaves the key out instead of storing
		// null.
		try
		{
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getNetworkOperatorName();
		}
		catch (Exception e)
		{
		}
		return null;
	}

	//======================================================================

	private static String getSimOperatorName(Context context)
	{
		try
		{
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Same null fallback as getNetworkOperatorName.
			return manager.getSimOperatorName();
		}
		catch (Exception e)
		{
		}
		return null;
	}
}
