package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils

class ContextDeviceInfoImpl(
    context: Context,
    params: Map<String, String>,
    locationTracker: LocationTracker,
    nativeUtils: NativeUtils,
) : ContextDeviceInfo(context, params, locationTracker, nativeUtils) {

    companion object {
        private val constants: LongArray = longArrayOf(1621688328L, 1489707565L, 662310900L)

        /** Decodes an obfuscated string literal. */
        @JvmStatic
        fun decryptText(s: String): String {
            val builder = StringBuilder()
            var stepSource = 0L
            var inverted = 0
            var index = constants[0].toInt() xor 0x60a90008
            while (index < s.length) {
                val ch = s[index].code
                val mask = constants[1].toInt() xor 0x58cbc40a
                val offset = constants[2].toInt() xor 0x277a0ff5
                val notCh = ch.inv()
                builder.append(
                    (mask + ch + offset + (mask.inv() or notCh) -
                        (mask + ch - (ch + mask + offset + (notCh or mask.inv())))).toChar()
                )
                stepSource = constants[2]
                inverted = index.inv()
                val step = stepSource.toInt() xor 0x277a0ff5
                index = index + step + step + (step.inv() or inverted) +
                    (step + index - (step + index + step + (step.inv() or inverted)))
            }
            return builder.toString()
        }
    }
}
