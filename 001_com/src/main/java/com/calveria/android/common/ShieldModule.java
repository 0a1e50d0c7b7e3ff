package com.calveria.android.common;

/**
 * A module that can be added to a ShieldConfig.
 */
public interface ShieldModule {
}
