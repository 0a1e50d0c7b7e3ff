/*
 * Listens for phone call state changes and, when the state newly becomes one watched value, sends
 * one attribute pair under the outer object's current event. The outer instance's lastCallState is
 * the shared state: it is overwritten on every callback, so each check compares against the
 * previous state seen. decryptString produces the attribute key and value from encoded constants
 * and the key table.
 */
package com.calveria.android;

import android.telephony.PhoneStateListener;

import java.util.HashMap;

final class ShieldApplicationLifecycleCallbacks$5 extends PhoneStateListener {
    private ShieldApplicationLifecycleCallbacks outer;
    private static long[] keys = new long[4];

    static {
        ShieldApplicationLifecycleCallbacks$5.keys[0] = 1192768191L;
        ShieldApplicationLifecycleCallbacks$5.keys[1] = 1262205381L;
        ShieldApplicationLifecycleCallbacks$5.keys[2] = 227798308L;
        ShieldApplicationLifecycleCallbacks$5.keys[3] = 157944942L;
    }

    ShieldApplicationLifecycleCallbacks$5(final ShieldApplicationLifecycleCallbacks callbacks) {
        super();
        this.outer = callbacks;
    }

    @Override
    public final void onCallStateChanged(final int state, final String phoneNumber) {
        // Attributes are sent only when the call state newly enters the watched state
        if (state == ((int)ShieldApplicationLifecycleCallbacks$5.keys[0] ^ 0x471832BD) && this.outer.lastCallState != ((int)ShieldApplicationLifecycleCallbacks$5.keys[0] ^ 0x471832BD)) {
            final HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put(decryptString(""), decryptString(""));
            // currentEvent.get() is read at send time, so the pair is sent under whatever event is
            // current when the state changes.
            this.outer.getAttributeSender().sendAttributes(this.outer.currentEvent.get(), attributes);
        }
        // This is stored after the check, not before it, so the comparison above sees the previous
        // state; moving it earlier would make the second condition always false and nothing would
        // ever be sent.
        this.outer.lastCallState = state;
    }

    // Decodes an obfuscated string constant
    public static String decryptString(final String s) {
        final StringBuilder sb = new StringBuilder();
        long step;
        int inverted;
        // The start index and step come from key entries mixed with fixed masks. step and inverted
        // are assigned in the body, which always runs before the update expression reads them.
        for (int i = (int)ShieldApplicationLifecycleCallbacks$5.keys[1] ^ 0x4B3BB9C5; i < s.length(); i = i + ((int)step ^ 0x96A0C6F) + ((int)step ^ 0x96A0C6F) + (~((int)step ^ 0x96A0C6F) | inverted) + (((int)step ^ 0x96A0C6F) + i - (((int)step ^ 0x96A0C6F) + i + ((int)step ^ 0x96A0C6F) + (~((int)step ^ 0x96A0C6F) | inverted)))) {
            final char c = s.charAt(i);
            final long k1 = ShieldApplicationLifecycleCallbacks$5.keys[2];
            final long k2 = ShieldApplicationLifecycleCallbacks$5.keys[3];
            final int notC = ~c;
            // Each output char is built from the input char and two key-derived terms using
            // additions and bitwise ORs, and the char cast keeps only the low 16 bits.
            sb.append((char)(((int)k1 ^ 0xD93B2FE) + c + ((int)k2 ^ 0x96A0C6F) + (~((int)k1 ^ 0xD93B2FE) | notC) - (((int)k1 ^ 0xD93B2FE) + c - (c + ((int)k1 ^ 0xD93B2FE) + ((int)k2 ^ 0x96A0C6F) + (notC | ~((int)k1 ^ 0xD93B2FE))))));
            step = ShieldApplicationLifecycleCallbacks$5.keys[3];
            inverted = ~i;
        }
        return sb.toString();
    }
}
