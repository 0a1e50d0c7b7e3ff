/*
 * Event name used for every Singular result payload dispatched by these functions.
 */
package com.zalmevio.air.android.singular.events;

public class AndroidSingularEvent {

	public static String SINGULAR            = "SINGULAR_SingularEvent";
	
}
