// Stand-in for the AIR runtime's extension interface (the host that loads these extensions; not served).
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
