/*
 * Event code strings the safetynet functions dispatch on init, success and error.
 */
package com.zalmevio.air.android.safetynet.events;

public class AndroidSafetynetEvent
{
    public static String INIT = "INIT_AndroidSafetynetEvent";
    public static String SUCCESS = "SUCCESS_AndroidSafetynetEvent";
    public static String ERROR = "ERROR_AndroidSafetynetEvent"; 
}
