// Stand-in for the Singular SDK's configuration (Singular, an attribution service; not served).
// Holds what the app set; Singular.init reads it.
package com.singular.sdk;

import android.content.Intent;

/**
 * Only stores the chained settings; Singular.init in these stubs reads just the key, secret, user
 * id, link intent and link handler.
 */
public class SingularConfig {
    final String apiKey;
    final String secret;
    String customUserId;
    boolean loggingEnabled;
    int logLevel;
    Intent linkIntent;
    SingularLinkHandler linkHandler;
    String imei;
    String facebookAppId;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        loggingEnabled = true;
        return this;
    }

    public SingularConfig withLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        linkIntent = intent;
        linkHandler = handler;
        return this;
    }

    public SingularConfig withIMEI(String imei) {
        this.imei = imei;
        return this;
    }

    public SingularConfig withFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        return this;
    }
}
