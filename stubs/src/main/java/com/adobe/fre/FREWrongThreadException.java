// Stand-in for the AIR runtime's checked exception of that name (the host that loads these extensions; not served).
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException(String message) {
        super(message);
    }
}
