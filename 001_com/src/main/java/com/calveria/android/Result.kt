/*
 * Models an outcome as either a success carrying a value or a failure carrying a ShieldError, so
 * callers can branch exhaustively over the two subtypes with a when. Each subtype builds its text
 * form from a decoded prefix, its payload and a character derived from its own key table, and each
 * has its own decoder with a different seed.
 */
package com.calveria.android

sealed interface Result<out T> {
    data class Success<T>(val data: T) : Result<T> {
        override fun toString(): String = decode("") + data + (keys[1].toInt() xor 0x31ddcb30).toChar()
        companion object {
            private val keys = longArrayOf(388963795, 836619033, 1604572079, 304533323, 842090559, 557650754, 583854007)

            // XORs each char with the next state of a 16-bit LFSR
            @JvmStatic
            fun decode(s: String): String {
                // The state restarts from this seed on every call, so equal inputs always decode
                // to equal outputs.
                var key = 0xD181
                val builder = StringBuilder()
                for (ch in s) {
                    val feedback = key xor (key shr 2) xor (key shr 3) xor (key shr 5)
                    key = ((key shr 1) or ((feedback and 1) shl 15)) and 0xFFFF
                    // The first char is XORed with the state after one shift, not with the seed
                    // itself.
                    builder.append((ch.code xor key).toChar())
                }
                return builder.toString()
            }
        }
    }
    data class Failure<T>(val error: ShieldError) : Result<T> {
        override fun toString(): String = decode("") + error + (keys[1].toInt() xor 0x54420b98).toChar()
        companion object {
            private val keys = longArrayOf(95304068, 1413614513, 718124452, 1868478500, 1828004164, 1977270256, 1991046270)

            // XORs each char with the next state of a 16-bit LFSR
            @JvmStatic
            fun decode(s: String): String {
                // Same register as in Success but a different seed, so the two decoders give
                // different outputs for the same input.
                var key = 0xA91C
                val builder = StringBuilder()
                for (ch in s) {
                    val feedback = key xor (key shr 2) xor (key shr 3) xor (key shr 5)
                    key = ((key shr 1) or ((feedback and 1) shl 15)) and 0xFFFF
                    builder.append((ch.code xor key).toChar())
                }
                return builder.toString()
            }
        }
    }
}
