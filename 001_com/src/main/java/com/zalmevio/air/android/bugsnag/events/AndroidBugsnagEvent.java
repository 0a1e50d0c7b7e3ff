/*
 * Single status-event code used for every dispatch to ActionScript.
 */
package com.zalmevio.air.android.bugsnag.events;

public class AndroidBugsnagEvent {
	
	/** DEFAULT BUGSNAG EVENT */
	public static String BUGSNAG = "BUGSNAG_BugsnagEvent";

}
