package com.calveria.android.context

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecureSettings
import com.calveria.android.internal.ShieldUtils
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

abstract class DeviceInfoCollector(
    val context: Context,
    errors: MutableMap<String, String>,
    val nativeUtils: NativeUtils
) : ErrorRecorder(errors) {

    fun buildTasks(): List<CollectionTask> {
        if (!NativeLoader.isNativeLoaded()) return emptyList()

        return listOf(
            CollectionTask(name = namePrefix + "") {
                val props = ConcurrentHashMap<String, Any>()
                props[nativeUtils.kIGF("")] = queryImageCount(context)
                props
            },
            CollectionTask(name = namePrefix + "") {
                val props = ConcurrentHashMap<String, Any>()
                val (callLabel, callDetails) = collectCallState()
                props[nativeUtils.kIGF("")] = callLabel
                props[nativeUtils.kIGF("")] = callDetails
                props
            }
        )
    }

    private fun collectCallState(): Pair<String, Any> {
        val audioMode = ShieldUtils.getAudioMode(context)
        var rawPhoneState = -1
        var isOnCall = if (ShieldUtils.hasCallingPermission(context, decodeString(""))) {
            try {
                val tm = context.getSystemService(decodeString("")) as? TelephonyManager
                if (tm != null) {
                    rawPhoneState = if (context.packageManager.hasSystemFeature(
                            decodeString("")
                        ) && Build.VERSION.SDK_INT >= 31
                    )
                        tm.callStateForSubscription
                    else tm.callState
                }
                val tcm = context.getSystemService(decodeString("")) as? TelecomManager
                val rawTelecomState = tcm?.isInCall ?: false
                rawTelecomState
            } catch (e: Exception) {
                recordError(decodeString(""), e)
                false
            }
        } else {
            false
        }
        if (!isOnCall) {
            isOnCall = (rawPhoneState == 2) || (audioMode >= 2)
        }

        val data = mapOf(
            decodeString("") to audioMode.toString(),
            decodeString("") to rawPhoneState.toString(),
            decodeString("") to isOnCall
        )
        val callLabel = isOnCall.toString()
        val shortInfo: Any = runCatching { JSONObject(data.toMap()).toString() }
            .getOrElse { SecureSettings.encodeMap(data) }
        return callLabel to shortInfo
    }

    private fun queryImageCount(context: Context): String {
        if (!ShieldUtils.hasCallingPermission(context, decodeString(""))) {
            return decodeString("")
        }
        return try {
            val rawPath = (Environment.getExternalStorageDirectory().toString() + decodeString(""))
                .lowercase(Locale.getDefault())
            val selectionArgs: Array<String> = arrayOf(rawPath.hashCode().toString())
            val projection: Array<String> = arrayOf(decodeString(""))
            val selection: String = decodeString("")
            val cursor: Cursor? = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null
            )
            val count = cursor?.count
            cursor?.close()
            count.toString()
        } catch (e: Exception) {
            recordError(decodeString(""), e)
            decodeString("")
        }
    }

    companion object {
        private val namePrefix = ""

        // Reverses the obfuscation applied to embedded string literals.
        @JvmStatic
        fun decodeString(value: String): String {
            val builder = StringBuilder()
            var index = 0
            while (index < value.length) {
                builder.append(((index % 65535) xor value[index].code xor 0xA96E).toChar())
                index++
            }
            return builder.toString()
        }
    }
}
