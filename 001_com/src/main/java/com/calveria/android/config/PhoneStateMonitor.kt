/*
 * Registers a PhoneStateListener for call-state events through the older TelephonyManager.listen
 * API. The manager is cached in a process-wide field between register and unregister.
 */
package com.calveria.android.config

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

object PhoneStateMonitor {
    private var telephonyManager: TelephonyManager? = null

    @JvmStatic
    fun register(context: Context, listener: PhoneStateListener) {
        if (telephonyManager == null) {
            telephonyManager =
                context.getSystemService(decode("")) as TelephonyManager
        }
        telephonyManager?.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    @JvmStatic
    fun unregister(listener: PhoneStateListener) {
        // LISTEN_NONE stops events for this listener. The cached manager is then dropped, so the
        // next register fetches it again.
        telephonyManager?.listen(listener, PhoneStateListener.LISTEN_NONE)
        telephonyManager = null
    }

    // Decodes an obfuscated string constant
    @JvmStatic
    fun decode(s: String): String {
        val builder = StringBuilder()
        for (index in s.indices) {
            // Every character is XORed with the same 16-bit mask, whatever its position.
            builder.append((s[index].code xor 0x482A).toChar())
        }
        return builder.toString()
    }
}
