// Stand-in for the AIR runtime's checked exception of that name (the host that loads these extensions; not served).
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
    public FREInvalidObjectException(String message) {
        super(message);
    }
}
