/*
 * Declares a source that builds a signature string from a nonce, a site ID and a user ID, and can
 * be reset.
 */
package com.calveria.android.config;

public interface SignatureProvider {
    void reset();

    String buildSignature(String nonce, String siteId, String userId);
}
