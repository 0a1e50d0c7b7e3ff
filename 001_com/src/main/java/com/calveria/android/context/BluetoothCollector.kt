package com.calveria.android.context

import android.bluetooth.BluetoothManager
import android.content.Context
import com.calveria.android.config2.DeviceInfoHolder
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.ShieldUtils
import java.util.concurrent.ConcurrentHashMap

abstract class BluetoothCollector(
    private val context: Context,
    params: MutableMap<String, String>,
    extra: String?,
    val nativeUtils: NativeUtils,
) : ErrorRecorder(params) {

    companion object {
        private val KEY_PREFIX = ""

        /** Decodes an obfuscated string literal. */
        @JvmStatic
        fun decryptText(s: String): String {
            val builder = StringBuilder()
            var step = 0
            var index = 0
            while (index < s.length) {
                val ch = s[index].code
                val mixed = 36068 + ch + (ch.inv() or 0xffff731c.toInt())
                builder.append((mixed - (36067 + ch - mixed)).toChar())
                step = index + 2 + (index.inv() or 0xfffffffe.toInt())
                index = index + 1 - step + step
            }
            return builder.toString()
        }
    }

    fun buildItems(): List<CollectionTask> {
        if (!NativeLoader.isNativeLoaded()) {
            return emptyList()
        }
        return listOf(
            CollectionTask(
                KEY_PREFIX + "",
                block = {
                    val map = ConcurrentHashMap<String, String>()
                    map[nativeUtils.kIGF("")] = collectBluetoothDevices()
                    map[nativeUtils.kIGF("")] = DeviceInfoHolder.defaultValue
                    map
                },
            )
        )
    }

    /**
     * Lists the bonded Bluetooth devices as address/name pairs; the trailing separator is
     * removed. Fallback values are returned without permission, adapter or bonded devices.
     */
    private fun collectBluetoothDevices(): String {
        val builder = StringBuilder()
        if (ShieldUtils.hasCallingPermission(context, decryptText(""))) {
            try {
                val adapter = (context.getSystemService(decryptText("")) as BluetoothManager).adapter
                    ?: return decryptText("")
                if (!adapter.isEnabled) {
                    return decryptText("")
                }
                if (adapter.bondedDevices == null) {
                    return decryptText("")
                }
                for (device in adapter.bondedDevices) {
                    builder.append(device.address)
                    builder.append(decryptText(""))
                    builder.append(device.name)
                    builder.append(decryptText(""))
                }
                if (builder.isNotEmpty()) {
                    builder.setLength(builder.length - 1)
                }
                return builder.toString()
            } catch (e: Exception) {
                recordError(decryptText(""), e)
                return decryptText("")
            }
        }
        return decryptText("")
    }
}
