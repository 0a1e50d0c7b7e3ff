/*
 * Declares a callback with no arguments, called to signal that a signature should be sent.
 */
package com.calveria.android.config;

public interface SignatureListener {
    void shouldSendSignature();
}
