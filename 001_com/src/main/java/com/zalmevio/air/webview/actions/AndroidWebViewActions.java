/*
 * Action names that tag each web view result sent to the AIR side. Each value is the action word,
 * an underscore and this class's simple name, so INIT reads "INIT_AndroidWebViewActions". Results
 * are JSON objects whose "action" field holds one of these strings. For example, AddViewFunction
 * puts ADD_VIEW in both its success and its failure messages, so a listener tells the outcome
 * apart by the "success" field.
 */
package com.zalmevio.air.webview.actions;

public class AndroidWebViewActions {

    public static String INIT = "INIT_" + AndroidWebViewActions.class.getSimpleName();

    public static String ADD_VIEW = "ADD_VIEW_" + AndroidWebViewActions.class.getSimpleName();

    public static String OPEN_IN_APP_BROWSER = "OPEN_IN_APP_BROWSER_" + AndroidWebViewActions.class.getSimpleName();

    public static String RELOAD = "RELOAD_" + AndroidWebViewActions.class.getSimpleName();

    public static String REMOVE_VIEW = "REMOVE_VIEW_" + AndroidWebViewActions.class.getSimpleName();

    public static String SET_DATA = "SET_DATA_" + AndroidWebViewActions.class.getSimpleName();

    public static String TO_STRING = "TO_STRING_" + AndroidWebViewActions.class.getSimpleName();

    public static String UPDATE_VIEW = "UPDATE_VIEW_" + AndroidWebViewActions.class.getSimpleName();

    public static String VISIBILITY = "VISIBILITY_" + AndroidWebViewActions.class.getSimpleName();

    public static String LISTEN_DATA = "LISTEN_DATA_" + AndroidWebViewActions.class.getSimpleName();

    public static String LISTEN_LIFECYCLE = "LISTEN_LIFECYCLE_" + AndroidWebViewActions.class.getSimpleName();

}
