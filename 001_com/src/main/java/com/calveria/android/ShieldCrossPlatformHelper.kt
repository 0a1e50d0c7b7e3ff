/*
 * Keeps one process-wide set of cross-platform parameters. Each set replaces any earlier value,
 * and a read before the first set returns null instead of throwing the uninitialized lateinit
 * exception.
 */
package com.calveria.android

object ShieldCrossPlatformHelper {
    private lateinit var crossPlatformParams: ShieldCrossPlatformParams

    @JvmStatic
    fun getCrossPlatformParameters(): ShieldCrossPlatformParams? {
        if (!::crossPlatformParams.isInitialized) {
            return null
        }
        return crossPlatformParams
    }

    @JvmStatic
    fun setCrossPlatformParameters(params: ShieldCrossPlatformParams) {
        crossPlatformParams = params
    }

    // XORs each char with a fixed 16-bit key and its position
    @JvmStatic
    fun decode(s: String): String {
        val builder = StringBuilder()
        for (index in s.indices) {
            // The index is reduced mod 0xFFFF so the position term stays within 16 bits.
            builder.append(((index % 0xFFFF) xor 0x0A85 xor s[index].code).toChar())
        }
        return builder.toString()
    }
}
