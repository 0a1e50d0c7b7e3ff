/*
 * Receives Android broadcasts and, for those whose action matches a decoded constant, calls
 * shouldSendSignature on the listener fixed at construction. Its decryptString mixes each char
 * with key-derived terms and also with the char's position.
 */
package com.calveria.android.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SignatureReceiverC extends BroadcastReceiver {
    private final SignatureListener listener;
    private static long[] keys = new long[4];

    static {
        SignatureReceiverC.keys[0] = 632212517L;
        SignatureReceiverC.keys[1] = 1703535514L;
        SignatureReceiverC.keys[2] = 848039161L;
        SignatureReceiverC.keys[3] = 445314880L;
    }

    public SignatureReceiverC(final SignatureListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Calling equals on the decoded constant keeps a null intent action from throwing; that
        // case simply fails the match.
        if (decryptString("").equals(intent.getAction())) {
            this.listener.shouldSendSignature();
        }
    }

    // Decodes an obfuscated string constant
    public static String decryptString(final String s) {
        final StringBuilder sb = new StringBuilder();
        long step;
        int inverted;
        // The start index and step are key-derived. step and inverted are set in the body before
        // the update expression uses them.
        for (int i = (int)SignatureReceiverC.keys[0] ^ 0x25AECC25; i < s.length(); i = i + ((int)step ^ 0x328C0CF8) + ((int)step ^ 0x328C0CF8) + (~((int)step ^ 0x328C0CF8) | inverted) + (((int)step ^ 0x328C0CF8) + i - (((int)step ^ 0x328C0CF8) + i + ((int)step ^ 0x328C0CF8) + (~((int)step ^ 0x328C0CF8) | inverted)))) {
            final char c = s.charAt(i);
            final long k1 = SignatureReceiverC.keys[1];
            final long k2 = SignatureReceiverC.keys[2];
            final int notC = ~c;
            // The result is also XORed with i modulo a key-derived value, so the same input char
            // decodes differently at different positions. The char cast keeps the low 16 bits.
            sb.append((char)(i % (0x1A8A08BF ^ (int)SignatureReceiverC.keys[3]) ^ ((int)k1 ^ 0x6589AB03) + c + ((int)k2 ^ 0x328C0CF8) + (~((int)k1 ^ 0x6589AB03) | notC) - (((int)k1 ^ 0x6589AB03) + c - (c + ((int)k1 ^ 0x6589AB03) + ((int)k2 ^ 0x328C0CF8) + (~((int)k1 ^ 0x6589AB03) | notC)))));
            step = SignatureReceiverC.keys[2];
            inverted = ~i;
        }
        return sb.toString();
    }
}
