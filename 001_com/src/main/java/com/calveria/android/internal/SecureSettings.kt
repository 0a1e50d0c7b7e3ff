package com.calveria.android.internal

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Base64
import kotlin.random.Random

open class SecureSettings {

    @JvmField
    var started = false
    @JvmField
    var finished = false
    @JvmField
    var enabled = true
    @JvmField
    var intervalMillis: Long = 2040000
    @JvmField
    var verbose = false

    @Suppress("unused")
    companion object {

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun encodeMap(map: Map<String, Any?>): String {
            val builder = StringBuilder(decodeString(""))
            for ((key, value) in map) {
                when (value) {
                    is Boolean -> builder.append("${decodeString("")}$key${decodeString("")}${value}")
                    is List<*> -> builder.append("${decodeString("")}$key${decodeString("")}${encodeList(value)}")
                    is Map<*, *> -> builder.append("${decodeString("")}$key${decodeString("")}${encodeMap(value as Map<String, Any?>)}")
                    else -> builder.append("${decodeString("")}$key${decodeString("")}${decodeString("")}${value}\"")
                }
                builder.append("${decodeString("")}")
            }
            // Drop the separator after the last entry.
            if (builder.length > 1) {
                builder.deleteCharAt(builder.length - 1)
            }
            builder.append(decodeString(""))
            return builder.toString()
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun encodeList(list: List<Any?>): String {
            val builder = StringBuilder(decodeString(""))
            val size = list.size
            for ((index, value) in list.withIndex()) {
                when (value) {
                    is Boolean -> builder.append(value)
                    is Map<*, *> -> builder.append(encodeMap(value as Map<String, Any?>))
                    is List<*> -> builder.append(encodeList(value))
                    else -> builder.append("${decodeString("")}$value\"")
                }
                if (index != size - 1) {
                    builder.append(decodeString(""))
                }
            }
            builder.append(decodeString(""))
            return builder.toString()
        }

        @JvmStatic
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            return try {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }


        @JvmStatic
        fun getSystemSetting(
            context: Context,
            key: String,
            onError: (Throwable) -> Unit
        ): String {
            return runCatching {
                Settings.System.getString(context.contentResolver, key) ?: decodeString("")
            }.getOrElse {
                onError(it)
                decodeString("")
            }
        }

        @JvmStatic
        fun getSystemSettingInt(
            context: Context,
            key: String,
            onError: (Throwable) -> Unit
        ): String {
            return runCatching {
                Settings.System.getInt(context.contentResolver, key).toString()
            }.getOrElse {
                onError(it)
                decodeString("")
            }
        }

        @JvmStatic
        fun getGlobalSetting(
            context: Context,
            key: String,
            onError: (Throwable) -> Unit
        ): String {
            return runCatching {
                Settings.Global.getString(context.contentResolver, key) ?: decodeString("")
            }.getOrElse {
                onError(it)
                decodeString("")
            }
        }

        @JvmStatic
        fun getGlobalSettingInt(
            context: Context,
            key: String,
            onError: (Throwable) -> Unit
        ): String {
            return runCatching {
                Settings.Global.getInt(context.contentResolver, key).toString()
            }.getOrElse {
                onError(it)
                decodeString("")
            }
        }


        @JvmStatic
        fun getSecureSetting(
            context: Context,
            key: String,
            onError: (Throwable) -> Unit
        ): String {
            return runCatching {
                Settings.Secure.getString(context.contentResolver, key) ?: decodeString("")
            }.getOrElse {
                onError(it)
                decodeString("")
            }
        }

        @JvmStatic
        fun getSecureSettingInt(
            context: Context,
            key: String,
            onError: (Throwable) -> Unit
        ): String {
            return runCatching {
                Settings.Secure.getInt(context.contentResolver, key).toString()
            }.getOrElse {
                onError(it)
                decodeString("")
            }
        }

        // Base64 of the current time with its last four characters moved to the front.
        @JvmStatic
        fun buildTimeToken(): String {
            val encoded =
                base64Encode(System.currentTimeMillis().toString())

            return if (encoded.length > 5) {
                encoded.takeLast(
                    4
                ) + encoded.substring(
                    0,
                    encoded.length - 4,
                )
            } else {
                encoded
            }
        }

        @JvmStatic
        fun base64Encode(input: String): String {
            return Base64.encodeToString(input.encodeToByteArray(), 0)
                .filterNot {
                    it == '='
                }
                .trim()
        }

        // Random number around zero: even when includePositive is true, odd otherwise.
        @JvmStatic
        fun randomSignedInt(includePositive: Boolean): String {
            var x =
                Random.nextInt(513) - 256
            if (x % 2 == 0) {
                if (includePositive) return x.toString()
                x += 1
            } else {
                if (!includePositive) return x.toString()
                x += 1
            }

            return x.toString()
        }

        // Decodes an XOR-obfuscated string.
        @JvmStatic
        fun decodeString(input: String): String {
            val output = StringBuilder()
            for (index in 0 until input.length) {
                val ch = input[index]
                output.append(
                    ((index % 0xFFFF) xor (0x2FD9 xor ch.code)).toChar(),
                )
            }
            return output.toString()
        }
    }
}
