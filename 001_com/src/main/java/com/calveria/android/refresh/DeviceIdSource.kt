/*
 * Answers whether a refresh should run and reads the device's id pair from the native library. The
 * refresh answer comes from a ShieldUtils helper call made at most once per instance. getIdPair
 * asks the native side again on each call.
 */
package com.calveria.android.refresh

import android.content.Context
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.ShieldUtils

internal class DeviceIdSource(
    private val values: Map<String, Any>,
    private val nativeUtils: NativeUtils,
    private val context: Context
) {
    /**
     * Lazy with the default synchronized mode, so the helper runs on the first shouldRefresh call
     * and later calls reuse its result.
     */
    private val helperResult by lazy { ShieldUtils.callHelper(decodeString("")) }

    fun shouldRefresh(): Boolean {
        // Throws if the helper result is null or not a Boolean; in ConfigRefresher this ends the
        // coroutine, since the call sits outside the retry loop.
        return helperResult as Boolean
    }

    // The device's two ids, as the native library reads them.
    fun getIdPair(): Pair<String, String> = Pair(nativeUtils.oZSB(context), nativeUtils.tZSB(context))

    private companion object {
        private val keys = longArrayOf(
            2139132761L,
            331569843L,
            945640590L,
            753299554L,
            1438084480L,
            1600936884L,
        )

        // Decodes an obfuscated string literal with a 16-bit shift-register keystream.
        fun decodeString(encoded: String): String {
            var state = keys[1].toInt() xor 0x13c33183
            val builder = StringBuilder()
            var i = keys[0].toInt() xor 0x7f809359
            while (i < encoded.length) {
                val feedback = (state shr (keys[0].toInt() xor 0x7f809359)) xor
                        (state shr (0x385d548c xor keys[2].toInt())) xor
                        (state shr (0x2ce67061 xor keys[3].toInt())) xor
                        (state shr 5)
                val one = keys[4].toInt() xor 0x55b76d81
                // toChar().code keeps state within 16 bits, from 0 to 65535, on every round.
                state = ((state shr one) or ((feedback and one) shl (keys[5].toInt() xor 0x5f6c5bbb))).toChar().code
                val c = encoded[i].code
                val sum = c + state
                val notBoth = c.inv() or state.inv()
                builder.append((one + sum + notBoth - (sum - (one + sum + notBoth))).toChar())
                i = i + one + one + (one.inv() or i.inv()) + (one + i - (one + i + one + (one.inv() or i.inv())))
            }
            return builder.toString()
        }
    }
}
