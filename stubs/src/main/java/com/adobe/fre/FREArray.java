// Stand-in for the AIR runtime's ActionScript array (the host that loads these extensions; not served).
package com.adobe.fre;

public class FREArray extends FREObject {
    public FREArray(FREObject... items) {
        super(items);
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return ((FREObject[]) value).length;
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
        FREObject[] items = (FREObject[]) value;
        if (index < 0 || index >= items.length) {
            throw new FREInvalidObjectException("no item at " + index);
        }
        return items[(int) index];
    }
}
