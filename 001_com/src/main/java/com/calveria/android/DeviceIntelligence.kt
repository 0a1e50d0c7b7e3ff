/*
 * Holds a session identifier with a JSON payload and builds its text form by joining decoded
 * string pieces, both fields and one character computed from the stored key table.
 */
package com.calveria.android

import org.json.JSONObject

data class DeviceIntelligence(val sessionId: String, val data: JSONObject) {
    override fun toString(): String = decode("") + sessionId + decode("") + data + (keys[2].toInt() xor 0x75e7fd4a).toChar()
    companion object {
        private val keys = longArrayOf(1803257131, 1798157697, 1978137955, 709849193, 113495198, 1587171166, 2083469331, 270764431)

        // XORs each char with the next state of a 16-bit LFSR
        @JvmStatic
        fun decode(s: String): String {
            var key = 0x3DAF
            val builder = StringBuilder()
            for (ch in s) {
                // Feedback taps bits 0, 2, 3 and 5 of the state, and only its low bit is shifted
                // in at bit 15.
                val feedback = key xor (key shr 2) xor (key shr 3) xor (key shr 5)
                key = ((key shr 1) or ((feedback and 1) shl 15)) and 0xFFFF
                builder.append((ch.code xor key).toChar())
            }
            return builder.toString()
        }
    }
}
