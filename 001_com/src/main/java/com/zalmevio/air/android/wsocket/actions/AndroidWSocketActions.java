/*
 * Holds the names written to the action field of the JSON payloads: CONNECT, SEND and CLOSE answer
 * calls from AS3, while the ON_ names and ERROR report socket callbacks.
 */
package com.zalmevio.air.android.wsocket.actions;

public class AndroidWSocketActions {

	public static String CONNECT = "CONNECT_WSocketActions";
	public static String SEND = "SEND_WSocketActions";
	public static String CLOSE = "CLOSE_WSocketActions";

	public static String ON_OPEN = "ON_OPEN_WSocketActions";
	public static String ON_CLOSE = "ON_CLOSE_WSocketActions";
	public static String ON_MESSAGE = "ON_MESSAGE_WSocketActions";

	public static String ERROR = "ERROR_WSocketActions";

}
