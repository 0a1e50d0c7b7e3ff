/*
 * Receives Android broadcasts and, for those whose action matches a decoded constant, calls
 * shouldSendSignature on the SignatureListener fixed at construction. decryptString derives the
 * compared action by mixing each char with terms taken from the key table.
 */
package com.calveria.android.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SignatureReceiverA extends BroadcastReceiver {
    private final SignatureListener listener;
    private static long[] keys = new long[3];

    static {
        SignatureReceiverA.keys[0] = 120386729L;
        SignatureReceiverA.keys[1] = 972803996L;
        SignatureReceiverA.keys[2] = 414299539L;
    }

    public SignatureReceiverA(final SignatureListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Calling equals on the decoded constant rather than on intent.getAction() means a null
        // action just fails the match instead of throwing.
        if (decryptString("").equals(intent.getAction())) {
            this.listener.shouldSendSignature();
        }
    }

    // Decodes an obfuscated string constant
    public static String decryptString(final String s) {
        final StringBuilder sb = new StringBuilder();
        long step;
        int inverted;
        // The start index and step are derived from key entries. step and inverted are assigned in
        // the body, which runs before each update expression reads them.
        for (int i = (int)SignatureReceiverA.keys[0] ^ 0x72CF4A9; i < s.length(); i = i + ((int)step ^ 0x18B1B592) + ((int)step ^ 0x18B1B592) + (~((int)step ^ 0x18B1B592) | inverted) + (((int)step ^ 0x18B1B592) + i - (((int)step ^ 0x18B1B592) + i + ((int)step ^ 0x18B1B592) + (~((int)step ^ 0x18B1B592) | inverted)))) {
            final char c = s.charAt(i);
            final long k1 = SignatureReceiverA.keys[1];
            final long k2 = SignatureReceiverA.keys[2];
            final int notC = ~c;
            // Each char is combined with two key-derived terms by additions and bitwise ORs, and
            // the char cast truncates the result to 16 bits.
            sb.append((char)(((int)k1 ^ 0x39FB31C1) + c + ((int)k2 ^ 0x18B1B592) + (~((int)k1 ^ 0x39FB31C1) | notC) - (((int)k1 ^ 0x39FB31C1) + c - (c + ((int)k1 ^ 0x39FB31C1) + ((int)k2 ^ 0x18B1B592) + (notC | ~((int)k1 ^ 0x39FB31C1))))));
            step = SignatureReceiverA.keys[2];
            inverted = ~i;
        }
        return sb.toString();
    }
}
