/*
 * Reads the Play Services AppSet ID and returns its scope and id as one JSON string. The Task
 * callbacks resume the coroutine through SuccessCallbackAdapter wrapping ContinuationResumer, or
 * through ResumeOnFailure. Any failure goes into the caller's shared errors map, and a fallback
 * string is returned instead.
 */
package com.calveria.android.network

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.calveria.android.internal.SecureSettings
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/** Fetches the AppSet ID (requires Play Services dependency). */
internal class AppSetIdFetcher(
    private val appContext: Context,
    private val errors: MutableMap<String, String>
) {
    suspend fun fetchAppSetId(): String {
        return try {
            val client = AppSet.getClient(appContext.applicationContext)
            // Suspends until the Task completes; on failure the exception is rethrown here and
            // handled by the catch below.
            val info = suspendCoroutine<AppSetIdInfo> { cont ->
                client.appSetIdInfo.addOnSuccessListener(SuccessCallbackAdapter(ContinuationResumer(cont))).addOnFailureListener(
                    ResumeOnFailure(cont)
                )
            }

            val map = mapOf(
                decode("") to info.scope,
                decode("") to info.id
            )
            // Fall back to the internal serializer if JSONObject cannot encode the map
            runCatching { JSONObject(map.toMap()).toString() }.getOrElse { SecureSettings.serializeMap(map) }
        } catch (e: Throwable) {
            // Records the failure text in the shared map for the caller; this path returns
            // normally rather than rethrowing.
            errors[decode("")] = e.toString()
            decode("")
        }
    }

    companion object {
        /** Decodes an obfuscated string constant. */
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (i in s.indices) {
                // Each char is XORed with its index (mod 0xFFFF) and a fixed constant, so applying
                // the same step twice restores the input.
                builder.append(((i % 0xFFFF) xor (0x79D5 xor s[i].code)).toChar())
            }
            return builder.toString()
        }
    }
}
