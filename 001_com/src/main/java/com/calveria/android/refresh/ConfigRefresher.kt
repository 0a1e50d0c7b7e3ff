/*
 * Runs a background coroutine that, when DeviceIdSource says a refresh is due, repeatedly polls
 * the native library and asks the listener to send a signature once the native side reports one is
 * needed. start does nothing unless the native library is loaded; otherwise the coroutine runs on
 * the executor from ShieldUtils.registerPool. retryWithDelay drives the polling and logs failures,
 * so one bad round does not stop later ones. cancelJob stops the loop and may be called at any
 * time.
 */
package com.calveria.android.refresh

import android.content.Context
import com.calveria.android.config.SignatureListener
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecureSettings
import com.calveria.android.internal.ShieldLogger
import com.calveria.android.internal.ShieldUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConfigRefresher(
    context: Context,
    private val endpoint: String,
    private val nativeUtils: NativeUtils
) {

    /**
     * Set only by start after the native check, so cancelJob must test isInitialized before use.
     */
    private lateinit var job: Job
    private val deviceIdSource = DeviceIdSource(LinkedHashMap(), nativeUtils, context)
    fun start(listener: SignatureListener) {

        if (!NativeLoader.isNativeLoaded()) {
            return
        }
        val executor = ShieldUtils.registerPool(endpoint, 1, decodeString(""))
        val coroutineScope = CoroutineScope(executor.asCoroutineDispatcher())
        job = coroutineScope.launch {
            // Checked once per start; when false the coroutine ends without ever polling.
            if (deviceIdSource.shouldRefresh()) {
                retryWithDelay(1608198410L) {
                    // The map is only logged; a null native result is replaced by a one-entry map
                    // holding the build-time token.
                    val map = nativeUtils.r4q0() ?: mapOf(decodeString("") to SecureSettings.buildTimeToken())
                    ShieldLogger.getDefault().logVerbose(decodeString("") + map)
                    val shouldSignAgain = nativeUtils.dSBh()
                    if (shouldSignAgain) {
                        listener.shouldSendSignature()
                        // Cancelling does not throw here; the following delay in retryWithDelay
                        // throws CancellationException outside its try block, so the loop ends
                        // after this round.
                        job.cancel()
                    }
                }
            }
        }
    }

    // Runs the block, logs any failure, then waits and repeats until the coroutine is cancelled.
    private suspend fun retryWithDelay(delayMillis: Long, block: suspend () -> Unit) {
        // No exit condition: only cancellation, surfacing from delay, leaves the loop.
        while (true) {
            try {
                block()
            } catch (e: Exception) {
                ShieldLogger.getDefault().logVerbose(decodeString("") + e)
            }
            delay(delayMillis)
        }
    }

    fun cancelJob() {
        if (::job.isInitialized) {
            job.cancel()
        }
    }

    private companion object {
        private val keys = longArrayOf(
            857881058L,
            239571928L,
            -1773388216L,
            228090004L,
            1495333703L,
            1876178247L,
            374875392L,
        )

        // Decodes an obfuscated string literal.
        fun decodeString(encoded: String): String {
            // The start index, the per-character value and the index step all come from keys
            // entries xored with constants.
            val builder = StringBuilder()
            var i = keys[3].toInt() xor 0xd986094
            while (i < encoded.length) {
                val c = encoded[i].code
                val k = keys[5].toInt() xor 0x6fd47f40
                val one = keys[0].toInt() xor 0x332239e3
                builder.append(
                    ((i % (0x1658daff xor keys[6].toInt())) xor
                            (k + c + one + (k.inv() or c.inv()) - (k + c - (c + k + one + (k.inv() or c.inv()))))).toChar()
                )
                val step = keys[0].toInt() xor 0x332239e3
                i = i + step + step + (step.inv() or i.inv()) + (step + i - (step + i + step + (step.inv() or i.inv())))
            }
            return builder.toString()
        }
    }
}
