/*
 * Declares native methods backed by a library that NativeLoader loads, and returns their answers
 * as booleans, ints, strings or a map. Building an instance first asks NativeLoader to load that
 * library, so callers should check NativeLoader.isNativeLoaded before calling the native methods.
 * SecureCodec holds one instance and, when the library is loaded, takes its algorithm names and
 * public key text from ggc2, dpdG, hpen and dXNl.
 */
package com.calveria.android.internal;

import android.content.Context;

import java.util.Map;

public class NativeUtils {
    public NativeUtils() {
        // tryLoadNative runs on every construction, not once per class, so each new instance
        // repeats the load request. A failed load does not stop construction, which is why
        // SecureCodec checks NativeLoader.isNativeLoaded before each native call.
        NativeLoader.tryLoadNative();
    }

    public native boolean aW5l();

    public native boolean b3Jr();

    public native String bHkg(Context context);

    public native boolean bmQg();

    public native boolean cHAg();

    public native boolean cgZn();

    public native boolean cyBm();

    public native int dCB3();

    public native boolean dSBh();

    public native String dXNl();

    public native String dpdG();

    public native boolean gb3I();

    public native boolean gbWF();

    public native String gd2F(String input);

    public native String ggc2();

    public native String h0IG();

    public native boolean hc2U();

    public native boolean hcHB();

    public native boolean hdGN();

    public native String hpen();

    public native boolean iB3b();

    public native boolean jYW1();

    public native boolean jb2R();

    public native String kIGF(String input);

    public native boolean kZXI();

    public native boolean lcmE();

    public native String m3kt();

    public native boolean nJvb();

    public native boolean nYmF();

    public native String oZSB(Context context);

    public native void oaXM(String first, String second);

    public native boolean pbmc();

    public native Map<String, String> r4q0();

    public native boolean rIHR();

    public native String tZSB(Context context);

    public native boolean uY29();

    public native int ubHk(int value);

    public native int udWF(String input);

    public native String vdCB();

    public native boolean wgc2();

    public native boolean zZTY();

    public native boolean zdHJ();


    private static long[] seeds = new long[]{1400300740L, 99834302L, 218122297L, 1802649527L};
}
