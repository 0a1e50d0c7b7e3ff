package com.calveria.android;

/**
 * The Shield service environment a config points at.
 */
public enum Environment {
    DEV,
    PROD,
    STAGING
}
