/*
 * Holds a name and version pair as a data class, so equality, hashing and copy come from both
 * values. Its companion adds a static routine that steps a 16-bit register once per visited input
 * position and appends one character mixed from that input character and the register.
 */
package com.calveria.android

/**
 * Name and version parameters for cross-platform usage.
 */
data class ShieldCrossPlatformParams(val name: String, val version: String) {
    companion object {
        /**
         * Each constant in decode is one of these entries XOR-ed with a literal, so editing an
         * entry changes every result.
         */
        private val keys = longArrayOf(828173996L, 535166891L, 107201828L, 263380819L, 1455732398L, 516337412L, 765834274L, 348647991L)

        /**
         * Decodes an obfuscated string by XOR-ing each character with a 16-bit shift-register keystream.
         */
        @JvmStatic
        fun decode(s: String): String {
            var state = keys[5].toInt() xor 0x1ec616a9
            val outS = StringBuilder()
            var index = keys[4].toInt() xor 0x56c4b6ae
            while (index < s.length) {
                val feedback = (state shr (keys[4].toInt() xor 0x56c4b6ae)) xor
                    (state shr (0x1fe5ffa9 xor keys[1].toInt())) xor
                    (state shr (0x2da5b421 xor keys[6].toInt())) xor
                    (state shr 5)
                val shift = keys[0].toInt() xor 0x315ceead
                // The register shifts right and ORs in the masked feedback moved to a high bit;
                // toChar().code then cuts it back to 16 bits.
                state = ((state shr shift) or
                    ((feedback and shift).toChar().code shl (keys[7].toInt() xor 0x14c7f238))).toChar().code
                val c1 = s[index].code
                val sum = c1 + state
                val nand = c1.inv() or state.inv()
                val bit = keys[0].toInt() xor 0x315ceead
                outS.append((bit + sum + nand - (sum - (bit + sum + nand))).toChar())
                val step = keys[0].toInt() xor 0x315ceead
                val notIndex = index.inv()
                index = index + step + step + (step.inv() or notIndex) +
                    (step + index - (step + index + step + (step.inv() or notIndex)))
            }
            return outS.toString()
        }
    }
}
