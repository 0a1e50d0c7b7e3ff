/*
 * Event codes used for dispatches, each suffixed with "_AndroidUtilsEvent", e.g.
 * "UTILS_AndroidUtilsEvent".
 */
package com.zalmevio.air.android.utils.events;

public class AndroidUtilsEvent {
    public static String UTILS = "UTILS_" + AndroidUtilsEvent.class.getSimpleName();
    public static String INIT = "INIT_" + AndroidUtilsEvent.class.getSimpleName();
}
