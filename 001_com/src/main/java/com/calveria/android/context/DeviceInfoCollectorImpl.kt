package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils

class DeviceInfoCollectorImpl(
    context: Context,
    params: MutableMap<String, String>,
    nativeUtils: NativeUtils,
) : DeviceInfoCollector(context, params, nativeUtils) {

    companion object {
        private val constants: LongArray = longArrayOf(1229592283L, 1798874848L, 1738349809L)

        /** Decodes an obfuscated string literal. */
        @JvmStatic
        fun decryptText(s: String): String {
            val builder = StringBuilder()
            var stepSource = 0L
            var inverted = 0
            var index = constants[0].toInt() xor 0x494a16db
            while (index < s.length) {
                val ch = s[index].code
                val mask = constants[1].toInt() xor 0x6b38f98f
                val offset = constants[2].toInt() xor 0x679d1cf0
                val notCh = ch.inv()
                builder.append(
                    (mask + ch + offset + (mask.inv() or notCh) -
                        (mask + ch - (ch + mask + offset + (notCh or mask.inv())))).toChar()
                )
                stepSource = constants[2]
                inverted = index.inv()
                val step = stepSource.toInt() xor 0x679d1cf0
                index = index + step + step + (step.inv() or inverted) +
                    (step + index - (step + index + step + (step.inv() or inverted)))
            }
            return builder.toString()
        }
    }
}
