package com.calveria.android.context

import android.content.Context
import androidx.ads.identifier.AdvertisingIdClient
import com.calveria.android.AdRetriever
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.ShieldUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class AdIdCollector(
    private val context: Context,
    params: MutableMap<String, String>,
    private val nativeUtils: NativeUtils,
) : ErrorRecorder(params) {

    companion object {
        private val constants: LongArray = longArrayOf(
            1291153360L,
            2044648090L,
            1003237051L,
            365037305L,
            1838591577L,
            2116222611L,
            1372232161L,
        )
        private val KEY_PREFIX = ""

        /** Decodes an obfuscated string literal. */
        @JvmStatic
        fun decryptText(s: String): String {
            val builder = StringBuilder()
            var stepSource = 0L
            var inverted = 0
            var index = constants[1].toInt() xor 0x79deda9a
            while (index < s.length) {
                val ch = s[index].code
                val mask = constants[5].toInt() xor 0x7e2247f5
                val offset = constants[0].toInt() xor 0x4cf56fd1
                val notCh = ch.inv()
                builder.append(
                    ((index % (0x51ca661e xor constants[6].toInt())) xor
                        (mask + ch + offset + (mask.inv() or notCh) -
                            (mask + ch - (ch + mask + offset + (mask.inv() or notCh))))).toChar()
                )
                stepSource = constants[0]
                inverted = index.inv()
                val step = stepSource.toInt() xor 0x4cf56fd1
                index = index + step + step + (step.inv() or inverted) +
                    (step + index - (step + index + step + (step.inv() or inverted)))
            }
            return builder.toString()
        }
    }

    /**
     * Reads the advertising id from the shield retriever or the AndroidX provider; a
     * fallback value is returned when the id is empty or cannot be read.
     */
    private fun getAdId(): String {
        return kotlin.runCatching {
            if (ShieldUtils.hasPlayServices(context)) {
                val id: String = AdRetriever.getInstance(context).getAdvertisingId()
                if (id.isEmpty()) decryptText("") else id
            } else if (ShieldUtils.isClassPresent() && AdvertisingIdClient.isAdvertisingIdProviderAvailable(context)) {
                val id: String = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    .get(3000L, TimeUnit.MILLISECONDS)
                    .id
                if (id.isEmpty()) decryptText("") else id
            } else {
                kotlin.runCatching {
                    AdRetriever.getInstance(context).getAdvertisingId()
                }.getOrElse {
                    recordError(decryptText(""), it)
                    decryptText("")
                }
            }
        }.getOrElse {
            recordError(decryptText(""), it)
            decryptText("")
        }
    }

    fun buildAdItems(): List<CollectionTask> {
        if (!NativeLoader.isNativeLoaded()) {
            return ArrayList()
        }
        return listOf(
            CollectionTask(
                KEY_PREFIX + '1',
                block = {
                    val map = ConcurrentHashMap<String, String>()
                    map[nativeUtils.kIGF("")] = getAdId()
                    map
                },
            )
        )
    }
}
