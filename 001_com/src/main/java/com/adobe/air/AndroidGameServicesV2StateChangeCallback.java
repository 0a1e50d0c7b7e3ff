package com.adobe.air;

/**
 * The extension's own name for the AIR wrapper's activity state listener.
 */
public interface AndroidGameServicesV2StateChangeCallback extends AndroidActivityWrapper.StateChangeCallback
{
}
