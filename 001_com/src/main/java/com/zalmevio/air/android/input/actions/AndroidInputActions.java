/*
 * Event code for the input extension's START status event.
 */
package com.zalmevio.air.android.input.actions;

public class AndroidInputActions {
    public static String START = "START_InputActions";
}
