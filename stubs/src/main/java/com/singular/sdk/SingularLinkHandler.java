// Stand-in for the Singular SDK's link handler (Singular, an attribution service; not served).
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
