package com.calveria.android;

/**
 * How much the client logs; NONE logs nothing.
 */
public enum LogLevel {
    NONE,
    VERBOSE
}
