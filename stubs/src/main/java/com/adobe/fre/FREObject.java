// Stand-in for the AIR runtime's ActionScript value (the host that loads these extensions; not served).
package com.adobe.fre;

public class FREObject {
    protected final Object value;

    protected FREObject(Object value) {
        this.value = value;
    }

    /**
     * This stub never checks the calling thread, unlike the AIR runtime, which throws
     * FREWrongThreadException when newObject is called off its thread.
     */
    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    /** Host side: the plain Java value (String, Number, Boolean or FREObject[]). */
    public Object getValue() {
        return value;
    }

    private <T> T as(Class<T> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException("not a " + type.getSimpleName() + ": " + value);
        }
        return type.cast(value);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(String.class);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Number.class).intValue();
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Number.class).doubleValue();
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Boolean.class);
    }
}
