/*
 * Carries an SDK error as a code, a message and the causing exception, with data-class equality
 * and copying over all three. Its companion has a static decoder built like the one in
 * ShieldCrossPlatformParams but driven by its own key table and literals.
 */
package com.calveria.android

/**
 * Class that represents errors reported by the SDK.
 */
data class ShieldError(
    val errorCode: String,
    val errorMessage: String,
    val exception: Exception
) {
    companion object {
        private val keys = longArrayOf(1508624863L, 236831227L, 696792701L, 1204974396L, 1712402063L, 1942245523L, 510058781L, 690016247L)

        /**
         * Decodes an obfuscated string by XOR-ing each character with a 16-bit shift-register keystream.
         */
        @JvmStatic
        fun decode(s: String): String {
            // The register starts from a key-derived value and, after each update, stays within 0
            // to 65535 because of the toChar().code truncation.
            var state = keys[5].toInt() xor 0x73c45055
            val outS = StringBuilder()
            var index = keys[4].toInt() xor 0x66112e8f
            while (index < s.length) {
                val feedback = (state shr (keys[4].toInt() xor 0x66112e8f)) xor
                    (state shr (0xe1dc1f9 xor keys[1].toInt())) xor
                    (state shr (0x1e66e11e xor keys[6].toInt())) xor
                    (state shr 5)
                val shift = keys[0].toInt() xor 0x59ebc9de
                state = ((state shr shift) or
                    ((feedback and shift).toChar().code shl (keys[7].toInt() xor 0x2920cff8))).toChar().code
                val c1 = s[index].code
                val sum = c1 + state
                val nand = c1.inv() or state.inv()
                val bit = keys[0].toInt() xor 0x59ebc9de
                // The output character mixes the input code with the register through sum and NAND
                // terms and is truncated to a char.
                outS.append((bit + sum + nand - (sum - (bit + sum + nand))).toChar())
                val step = keys[0].toInt() xor 0x59ebc9de
                val notIndex = index.inv()
                index = index + step + step + (step.inv() or notIndex) +
                    (step + index - (step + index + step + (step.inv() or notIndex)))
            }
            return outS.toString()
        }
    }
}
