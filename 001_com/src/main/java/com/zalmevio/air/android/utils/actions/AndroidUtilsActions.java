/*
 * Holds the action names that tag each result sent back to the AIR side as JSON. Each value is its
 * constant's name plus the simple class name, e.g. "IS_PC_AndroidUtilsActions".
 */
package com.zalmevio.air.android.utils.actions;

public class AndroidUtilsActions {
    public static String SHOW_ALERT = "SHOW_ALERT_" + AndroidUtilsActions.class.getSimpleName();
    public static String GET_INFO = "GET_INFO_" + AndroidUtilsActions.class.getSimpleName();
    public static String GET_INSTALL_REFERRER_DATA = "GET_INSTALL_REFERRER_DATA_" + AndroidUtilsActions.class.getSimpleName();
    public static String GET_SHARED_PREFERENCES_UID = "GET_SHARED_PREFERENCES_UID_" + AndroidUtilsActions.class.getSimpleName();
    public static String IS_PC = "IS_PC_" + AndroidUtilsActions.class.getSimpleName();
    public static String RESOLVE_FULLSCREEN = "RESOLVE_FULLSCREEN_" + AndroidUtilsActions.class.getSimpleName();
}
