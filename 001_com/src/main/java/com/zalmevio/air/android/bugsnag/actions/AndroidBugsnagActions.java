package com.zalmevio.air.android.bugsnag.actions;

/**
 * Values for the "action" field of every dispatched result payload.
 */
public class AndroidBugsnagActions {

	/** SIGNAL START ACTION */
	public static String START = "START_BugsnagActions";

	/** SIGNAL SET_DATA ACTION */
	public static String SET_DATA = "SET_DATA_BugsnagActions";

	/** SIGNAL NOTIFY ACTION */
	public static String NOTIFY = "NOTIFY_BugsnagActions";
}
