/*
 * Names the status event code under which the load result is dispatched.
 */
package com.zalmevio.air.android.dependencies.events;

public class AndroidDependenciesEvent
{
    public static String DEPENDENCIES = "DEPENDENCIES_AndroidDependenciesEvent";
}
