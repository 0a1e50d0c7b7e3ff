/*
 * Action names put in the "action" field of the JSON payloads dispatched under the SINGULAR event,
 * so the receiver can tell which Singular call produced each result.
 */
package com.zalmevio.air.android.singular.actions;

public class AndroidSingularActions {
	
	//FUNCTIONS
	public static String INIT                    = "INIT_SingularActions";
	public static String INIT_LINK               = "INIT_LINK_SingularActions";
	public static String GET_SESSION_ID          = "GET_SESSION_ID_SingularActions";
	public static String TRACK                   = "TRACK_SingularActions";
	public static String REGISTER_UNINSTALL      = "REGISTER_UNINSTALL_SingularActions";
	public static String CUSTOM_REVENUE          = "CUSTOM_REVENUE_SingularActions";
	
	public static String DEFERRED_INIT_LINK      = "DEFERRED_INIT_LINK_SingularActions";
	
}
