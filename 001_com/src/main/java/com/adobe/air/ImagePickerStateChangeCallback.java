package com.adobe.air;

/**
 * The extension's own name for the AIR wrapper's activity state listener.
 */
public interface ImagePickerStateChangeCallback extends AndroidActivityWrapper.StateChangeCallback
{
}
