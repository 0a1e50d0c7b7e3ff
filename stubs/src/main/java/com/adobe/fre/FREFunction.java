// Stand-in for the AIR runtime's function interface (the host that loads these extensions; not served).
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
