/*
 * Loads a native library with System.loadLibrary, allowing only a bounded number of attempts.
 * Success is cached in a static flag, and the text of the latest failure is kept in loadError.
 * isNativeLoaded just calls tryLoadNative, so checking the status can itself start a load.
 * getLoadError returns the value set in the static initializer until a load fails.
 */
package com.calveria.android.internal;

import kotlin.jvm.JvmStatic;

public final class NativeLoader {

    private static boolean loaded;
    private static int loadAttempts;

    private static String loadError;

    private static NativeLoader instance = new NativeLoader();
    private static long[] keys = new long[5];

    static {
        keys[0] = 295566085L;
        keys[1] = 309498027L;
        keys[2] = 496206880L;
        keys[3] = 2036995527L;
        keys[4] = 1042516881L;
        loadError = decode("");
    }
    private NativeLoader() { }

    public static final String getLoadError() {
        return loadError;
    }

    @JvmStatic
    public static final boolean isNativeLoaded() {
        return tryLoadNative();
    }

    // Loading the native library is attempted a limited number of times; a failure is kept in loadError.
    @JvmStatic
    public static final boolean tryLoadNative() {
        // Once loaded is set, this returns a key-derived bit without retrying or touching the
        // counter.
        if (loaded) {
            return (((int) NativeLoader.keys[0] ^ 0x119dfb04) & 1) != 0;
        }
        Object result;
        int attempts;
        try {
            attempts = loadAttempts;
            // The counter is raised before loadLibrary runs, so an attempt that throws still uses
            // up one try. Past the limit, no load happens and the current flag is returned.
            if (attempts < (0x127290a8 ^ (int) NativeLoader.keys[1])) {
                loadAttempts = attempts + ((int) NativeLoader.keys[0] ^ 0x119dfb04);
                System.loadLibrary(decode(""));
                loaded = (((int) NativeLoader.keys[0] ^ 0x119dfb04) & 1) != 0;
            }

            // result holds either a Boolean or the caught Throwable. Catching Throwable also
            // covers Errors such as UnsatisfiedLinkError.
            result = loaded;
        } catch (Throwable throwable) {
            result = throwable;
        }

        Throwable failure;
        if ((failure = result instanceof Throwable ? (Throwable) result : null) != null) {
            loaded = (((int) NativeLoader.keys[2] ^ 0x1d938420) & 1) != 0;
            loadError = failure.toString();
            result = loaded;
        }

        return ((Boolean)result).booleanValue();
    }

    // XORs each character with a fixed key and with its index modulo a fixed period.
    public static String decode(String enc) {
        // The index is taken modulo period, so a zero period would make % throw
        // ArithmeticException.
        int key = (int) NativeLoader.keys[3] ^ 0x796a80bb;
        int period = 0x3e23746e ^ (int) NativeLoader.keys[4];
        StringBuilder dec = new StringBuilder();

        for(int i = 0; i < enc.length(); i += 1) {
            dec.append((char)(i % period ^ (enc.charAt(i) ^ key)));
        }

        return dec.toString();
    }
}
