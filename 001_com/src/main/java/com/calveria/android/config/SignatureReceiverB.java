/*
 * Receives Android broadcasts and, for those whose action matches a decoded constant, calls
 * shouldSendSignature on the fixed listener. Its decryptString differs from a simple per-char mix:
 * it carries a state value across characters, updated like a shift register, so each output char
 * depends on every earlier step.
 */
package com.calveria.android.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SignatureReceiverB extends BroadcastReceiver {
    private final SignatureListener listener;
    private static long[] keys = new long[6];

    static {
        SignatureReceiverB.keys[0] = 439511174L;
        SignatureReceiverB.keys[1] = 1813649224L;
        SignatureReceiverB.keys[2] = 1605120549L;
        SignatureReceiverB.keys[3] = 325917012L;
        SignatureReceiverB.keys[4] = 1975648373L;
        SignatureReceiverB.keys[5] = 1459449745L;
    }

    public SignatureReceiverB(final SignatureListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Putting the decoded constant on the left of equals lets a null action fail the match
        // without throwing.
        if (decryptString("").equals(intent.getAction())) {
            this.listener.shouldSendSignature();
        }
    }

    // Decodes an obfuscated string constant using a shift-register key stream
    public static String decryptString(final String s) {
        // n is the register state, seeded from a key entry and carried through the whole loop.
        // Decoding must run from the first char in order, because each step changes the state.
        int n = (int)SignatureReceiverB.keys[0] ^ 0x1A322548;
        final StringBuilder sb = new StringBuilder();
        long step;
        int inverted;
        for (int i = (int)SignatureReceiverB.keys[1] ^ 0x6C1A1748; i < s.length(); i = i + ((int)step ^ 0x75C20074) + ((int)step ^ 0x75C20074) + (~((int)step ^ 0x75C20074) | inverted) + (((int)step ^ 0x75C20074) + i - (((int)step ^ 0x75C20074) + i + ((int)step ^ 0x75C20074) + (~((int)step ^ 0x75C20074) | inverted)))) {
            // The feedback value XORs several right shifts of the current state, in the manner of
            // a linear feedback shift register.
            final int n2 = n >> ((int)SignatureReceiverB.keys[1] ^ 0x6C1A1748) ^ n >> (0x5FAC3227 ^ (int)SignatureReceiverB.keys[2]) ^ n >> (0x136D1957 ^ (int)SignatureReceiverB.keys[3]) ^ n >> 5;
            final long n3 = SignatureReceiverB.keys[4];
            // The state shifts right, and the masked feedback is placed back at a key-derived bit
            // position. The char cast keeps the state within 16 bits.
            n = (char)(n >> ((int)n3 ^ 0x75C20074) | (char)(n2 & ((int)n3 ^ 0x75C20074)) << ((int)SignatureReceiverB.keys[5] ^ 0x56FD6F9E));
            final char b = s.charAt(i);
            final int sum = b + n;
            final long n4 = SignatureReceiverB.keys[4];
            final int mask = ~b | ~n;
            // The output char combines the input char with the current state through sums and a
            // complemented OR mask, and the cast truncates it to 16 bits.
            sb.append((char)(((int)n4 ^ 0x75C20074) + sum + mask - (sum - (((int)n4 ^ 0x75C20074) + sum + mask))));
            step = SignatureReceiverB.keys[4];
            inverted = ~i;
        }
        return sb.toString();
    }
}
