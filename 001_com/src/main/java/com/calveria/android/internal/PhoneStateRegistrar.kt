package com.calveria.android.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.PhoneStateListener
import com.calveria.android.config.CallStateListener
import com.calveria.android.config.CallStateMonitor
import com.calveria.android.config.PhoneStateMonitor
import java.util.concurrent.ExecutorService

object PhoneStateRegistrar {
    private val keys = longArrayOf(236089303L, 1057655695L, 1780919990L, 962164879L)

    @SuppressLint("NewApi")
    @JvmStatic
    fun register(
        context: Context,
        callStateListener: CallStateListener,
        phoneStateListener: PhoneStateListener,
        handlerExecutor: ExecutorService
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ShieldUtils.hasSelfPermission(context, decode(""))) {
                CallStateMonitor.register(
                    context,
                    callStateListener,
                    handlerExecutor
                )
            }
        } else if (ShieldUtils.hasSelfPermission(context, decode(""))) {
            PhoneStateMonitor.register(
                context,
                phoneStateListener
            )
        }
    }

    @JvmStatic
    fun unregister(
        context: Context,
        handlerExecutor: ExecutorService,
        phoneStateListener: PhoneStateListener
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ShieldUtils.hasSelfPermission(context, decode(""))) {
                CallStateMonitor.unregister()
                handlerExecutor.shutdownNow()
            }
        } else {
            PhoneStateMonitor.unregister(phoneStateListener)
        }
    }

    // Each character is XORed with a key derived from the constants table.
    @JvmStatic
    fun decode(s: String): String {
        val builder = StringBuilder()
        val key = keys[2].toInt() xor 0x6a26f1ea
        val step = keys[3].toInt() xor 0x3959788e
        var index = keys[1].toInt() xor 0x3f0a8b8f
        while (index < s.length) {
            builder.append((s[index].code xor key).toChar())
            index += step
        }
        return builder.toString()
    }

}
