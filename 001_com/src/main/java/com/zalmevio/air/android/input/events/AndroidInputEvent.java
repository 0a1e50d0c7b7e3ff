/*
 * Holds the event name used for every message dispatched from this extension.
 */
package com.zalmevio.air.android.input.events;

public class AndroidInputEvent
{
    public static String INPUT = "INPUT_InputEvent";
}
