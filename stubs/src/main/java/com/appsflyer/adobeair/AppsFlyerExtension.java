// Stand-in for the AppsFlyer AIR extension (AppsFlyer, an attribution service; not served), of
// which the project holds one function: the host loads it through this extension.
package com.appsflyer.adobeair;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AppsFlyerExtension implements FREExtension {
    public void initialize() {
    }

    public FREContext createContext(String contextType) {
        return new AppsFlyerContext();
    }

    public void dispose() {
    }
}
