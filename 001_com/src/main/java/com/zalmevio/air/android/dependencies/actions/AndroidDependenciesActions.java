/*
 * Names the action string that the load result carries in its JSON payload.
 */
package com.zalmevio.air.android.dependencies.actions;

public class AndroidDependenciesActions
{
    public static String LOAD = "LOAD_AndroidDependenciesActions";
}
