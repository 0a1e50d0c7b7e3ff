// Stand-in for the AIR runtime's checked exception of that name (the host that loads these extensions; not served).
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
