/*
 * Action names, "INIT_ShieldActions" and "SET_DATA_ShieldActions", sent in the "action" field of
 * status JSON.
 */
package com.zalmevio.air.android.shield.actions;

public class AndroidShieldActions {
    public static String INIT = "INIT" + "_" + "ShieldActions";
    public static String SET_DATA = "SET_DATA" + "_" + "ShieldActions";
}
