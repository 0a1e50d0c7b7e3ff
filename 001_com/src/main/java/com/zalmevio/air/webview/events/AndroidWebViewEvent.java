/*
 * Event name "WEB_VIEW_AndroidWebViewEvent", under which add and init results are dispatched.
 */
package com.zalmevio.air.webview.events;

public class AndroidWebViewEvent {

    public static String WEB_VIEW = "WEB_VIEW_" + AndroidWebViewEvent.class.getSimpleName();

}
