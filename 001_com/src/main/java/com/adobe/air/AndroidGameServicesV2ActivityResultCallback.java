package com.adobe.air;

/**
 * The extension's own name for the AIR wrapper's activity-result listener.
 */
public interface AndroidGameServicesV2ActivityResultCallback extends AndroidActivityWrapper.ActivityResultCallback
{
}
