// Stand-in for Play services' SafetyNetApi (play-services-safetynet, a Google device service): the
// attestation response that carries the token.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
