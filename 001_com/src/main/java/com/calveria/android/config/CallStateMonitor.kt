/*
 * Keeps one process-wide TelephonyManager and one TelephonyCallback so that a CallStateListener
 * receives call-state changes through the callback-based telephony API. register fetches the
 * manager on first use, wraps the listener in CallStateForwarder, and registers it on the given
 * executor. unregister removes the callback and clears both fields, so the next register starts
 * afresh.
 */
package com.calveria.android.config

import android.content.Context
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import java.util.concurrent.Executor

object CallStateMonitor {
    private var telephonyManager: TelephonyManager? = null
    private var telephonyCallback: TelephonyCallback? = null

    @JvmStatic
    fun register(context: Context, listener: CallStateListener, executor: Executor) {
        if (telephonyManager == null) {
            telephonyManager =
                context.getSystemService(decode("")) as TelephonyManager
        }

        // Only the first listener is wrapped. A later register before unregister reuses the
        // existing forwarder, so a different listener passed then is not wrapped.
        if (telephonyCallback == null) {
            telephonyCallback = CallStateForwarder(listener)
        }

        telephonyManager?.registerTelephonyCallback(executor, telephonyCallback!!)
    }

    @JvmStatic
    fun unregister() {
        if (telephonyCallback != null && telephonyManager != null) {
            telephonyManager?.unregisterTelephonyCallback(telephonyCallback!!)
        }
        telephonyManager = null
        telephonyCallback = null
    }

    // Decodes an obfuscated string constant with a 16-bit shift register key stream
    @JvmStatic
    fun decode(s: String): String {
        var key = 0xA986
        val builder = StringBuilder()
        for (index in s.indices) {
            // Feedback combines bits 0, 2, 3 and 5 of the current key, and only its lowest bit is
            // used.
            val feedback = key xor (key shr 2) xor (key shr 3) xor (key shr 5)
            // Shifts right by one and puts the feedback bit into bit 15, masked to 16 bits. The
            // key advances before the first character, so each mask comes from the updated key.
            key = ((key shr 1) or ((feedback and 1) shl 15)) and 0xFFFF
            builder.append((s[index].code xor key).toChar())
        }
        return builder.toString()
    }

    /**
     * Adapts the platform callback interface to the module's own CallStateListener and passes the
     * raw state int through unchanged.
     */
    private class CallStateForwarder(
        private val delegate: com.calveria.android.config.CallStateListener
    ) : TelephonyCallback(), TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) {
            delegate.onCallStateChanged(state)
        }
    }
}
