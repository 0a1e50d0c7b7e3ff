/*
 * Holds the process-wide state for an Adobe AIR native extension that reports errors through
 * Bugsnag: the AIR and Android contexts, the Bugsnag client, a merged UserData record and sensor
 * fields. Each FRE function stores its context with updateContext first, then reads and writes
 * these static fields, so every function and callback shares one copy. updateUserData merges
 * partial records into the stored one, and processSensorActivity feeds it a sensor flag. dispatch
 * and mapToJsonString carry results back to ActionScript as status events and JSON text.
 */
package com.zalmevio.air.android.bugsnag;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.zalmevio.air.android.bugsnag.utils.UserData;
import com.bugsnag.android.Client;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AndroidBugsnagExtension implements FREExtension {
	
	private static final String TAG = "AndroidBugsnag";
    /**
     * Application context set by updateContext; used to load the Bugsnag configuration and to look
     * up system services.
     */
    public static Context appContext;
    public static FREContext extensionContext;
    /**
     * Null until StartFunction starts Bugsnag; StartFunction and NotifyFunction both treat null as
     * not started.
     */
    public static Client bugsnagClient;
    /**
     * Result of every updateUserData merge so far; null until the first call.
     */
    public static UserData bugsnagUserData;
    public static Sensor magnetic;
    public static Sensor accelerometer;
    public static SensorManager sensorManager;
    public static List<Boolean> activities;
    /**
     * Name of the sensor with the larger minimum delay, or of the only sensor present; stays null
     * if neither sensor exists.
     */
    public static String slowestSensor;
    /**
     * Each Last/Current pair starts as two empty strings, which compare equal, so
     * processSensorActivity treats that sensor as unchanged until the two differ.
     */
    public static String accelerometerLast = "";
    public static String magneticLast = "";
    public static String accelerometerCurrent = "";
    public static String magneticCurrent = "";

	/**
	 * Last badSensorBehavior value written into the user data; it starts false, so a first call
	 * that finds bad behavior records it.
	 */
	private static boolean processSensorActivityFlag = false;

	@Override
	public void dispose() {
		Log.d(TAG, "Extension disposed.");
		// Dropping the references means a later context has to set them again; activities is
		// emptied rather than replaced.
		appContext = null;
		extensionContext = null;
		bugsnagClient = null;
		bugsnagUserData = null;
		magnetic = null;
		accelerometer = null;
		sensorManager = null;
		
		if(activities != null)
		{
			activities.clear();
		}
	}

	@Override
	public void initialize() {
		Log.d(TAG, "Extension initialized.");

	}

	@Override
	public FREContext createContext(String type) {
		// The type argument is ignored; each call gets a new context object, while the state it
		// works on stays in this class's static fields.
		return new AndroidBugsnagExtensionContext();
	}
    
	
	//======================================================================
	// UPDATE CONTEXT
	//======================================================================
    
    public static void updateContext(FREContext freContext) {
    	Log.d(TAG, "updateContext - freContext:" + freContext);
    	// Must run before dispatch or any runOnUiThread call, since those read extensionContext;
    	// the application context is kept, not the activity.
    	extensionContext = freContext;
    	appContext = extensionContext.getActivity().getApplicationContext();
    }
    
	
	//======================================================================
	// UPDATE CLIENT
	//======================================================================
    
    public static void updateClient(Client client) {
    	Log.d(TAG, "updateClient - client:" + client);
        bugsnagClient = client;
    }
    
    
	//======================================================================
	// UPDATE USER DATA
	//======================================================================
    
    public static void updateUserData(UserData userData) {
    	Log.d(TAG, "updateUserData - userData:" + userData);
    	
    	// The first non-null userId, userName and userContext are kept, and later values only fill
    	// fields that are still null; e.g. stored userId "a" with incoming "b" stays "a".
    	if(bugsnagUserData != null)
    	{
	    	if(bugsnagUserData.userId == null)
	    	{
	    		bugsnagUserData.userId = userData.userId;
	    	}
	    	
	    	if(bugsnagUserData.userName == null)
	    	{
	    		bugsnagUserData.userName = userData.userName;
	    	}
	    	
	    	if(bugsnagUserData.userContext == null)
	    	{
	    		bugsnagUserData.userContext = userData.userContext;
	    	}
	    	
	    	// Data maps merge key by key and incoming values replace stored ones: stored {x:1}
	    	// plus incoming {x:2, y:3} gives {x:2, y:3}.
	    	if(bugsnagUserData.data == null)
	    	{
	    		bugsnagUserData.data = userData.data;
	    	}
	    	else if(userData.data != null)
	    	{
	    		Iterator<?> keys = userData.data.keySet().iterator();
	    		
	    		while( keys.hasNext() )
	    		{
	    			Object key = keys.next();
	    			bugsnagUserData.data.put(key, userData.data.get(key));
	    		}
	    	}
    	}
    	else
    	{
    		// The first record is stored as the same object, so later merges also change the
    		// caller's instance.
    		bugsnagUserData = userData;
    	}
    }
    
	
	//======================================================================
	// DISPATCH
	//======================================================================
    
    public static void dispatch(String event, String json) {
    	// Sends asynchronously to ActionScript; needs extensionContext from updateContext.
    	extensionContext.dispatchStatusEventAsync(event, json);
    }
	
	
	//======================================================================
	// PROCESS ACTIVITY DATA
	//======================================================================
    
    public static void processSensorActivity(boolean hasConstantIncomingSensorData) {
    	
    	// Unchanged readings from either sensor count as bad sensor behavior
    	boolean badSensorBehavior = hasConstantIncomingSensorData || accelerometerLast.equals(accelerometerCurrent) || magneticLast.equals(magneticCurrent);
    	
    	// Only a change of state is written, so repeated calls with the same outcome add nothing
    	// to the user data.
    	if (badSensorBehavior == processSensorActivityFlag)
    	{
    		return;
    	}
    	
		processSensorActivityFlag = badSensorBehavior;
    	
	  	UserData userData = null;
	  	
	  	try
	  	{
	  		JSONObject json = new JSONObject()
	  		.put("badSensorBehavior", badSensorBehavior);
	  		
	  		// Only the data argument is set, so the merge touches the data map alone.
	  		userData = new UserData(null, null, null, json.toString());
	  	}
	  	catch(Exception exception)
	  	{
	  		exception.printStackTrace();
	  	}
	  	
	  	// Merges {"badSensorBehavior": true or false}, replacing any earlier value for that key.
	  	AndroidBugsnagExtension.updateUserData(userData);
    }
    
	
	//======================================================================
	// MAP TO JSON STRING
	//======================================================================
    
    public static String mapToJsonString(UserData userData) {

    	// Callers get the literal text undefined when there is no record or no data map, rather
    	// than null.
    	String userDataJson = "undefined";
    	
    	if(userData != null && userData.data != null)
    	{
    		JSONObject json = new JSONObject(userData.data);
    		// This JSON text of the merged map is what SET_DATA and START responses and
    		// GetDataFunction return.
    		userDataJson = json.toString();
    	}
    	
    	return userDataJson;
    }
}
