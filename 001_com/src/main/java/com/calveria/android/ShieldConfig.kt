/*
 * Gathers the SDK settings: two identifying values fixed at construction, and mutable options with
 * defaults that can be changed after the object is created. The modules list starts empty and
 * stays mutable so entries can be appended later.
 */
package com.calveria.android

import com.calveria.android.common.ShieldModule

data class ShieldConfig(
    val siteId: String,
    val secretKey: String
) {
    var partnerId: String = decode("")
    var environment: Environment = Environment.PROD
    var blockScreenRecording: Boolean = false
    var blockedDialog: BlockedDialog? = null
    var logLevel: LogLevel = LogLevel.NONE
    var needBackgroundListener: Boolean = true

    val modules = mutableListOf<ShieldModule>()

    /**
     * Like the other fields, secretKey is part of this text form, so logging the config exposes
     * it.
     */
    override fun toString(): String = decode("") + siteId + decode("") + secretKey + (keys[2].toInt() xor 0x2aaae790).toChar()
    companion object {
        private val keys = longArrayOf(865645103, 1293543380, 715843513, 222603254, 1972881032, 967177535)

        // XORs each char with a fixed 16-bit key
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (ch in s) {
                // The key has no position term, so each input char always maps to the same output
                // char.
                builder.append((ch.code xor 0x7A6E).toChar())
            }
            return builder.toString()
        }
    }
}
