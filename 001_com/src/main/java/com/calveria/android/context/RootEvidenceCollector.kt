/*
 * Gathers root evidence for a single collection task by checking which paths in a lookup table
 * exist and, when the native library is loaded, adding a string from nativeUtils. getProbes wraps
 * buildEvidenceJson in a CollectionTask whose block returns a concurrent map keyed by PROBE_KEY.
 * If nothing is found, the list holds only a build-time token from SecureSettings, so it is never
 * empty. The list is serialized with JSONObject, falling back to SecureSettings.encodeMap if that
 * throws.
 */
package com.calveria.android.context

import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecureSettings
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Collects evidence from the presence of known file paths and a native check.
 */
class RootEvidenceCollector(private val nativeUtils: NativeUtils) {

    /**
     * Returns exactly one task, and the evidence is computed each time the task's block runs, not
     * when getProbes is called.
     */
    fun getProbes(): List<CollectionTask> {
        return listOf(
            CollectionTask(PROBE_KEY, block = {
                val data = ConcurrentHashMap<String, String>()
                data[PROBE_KEY] = buildEvidenceJson()
                data
            })
        )
    }

    /**
     * Each entry pairs a filesystem path with the label reported when that path exists, and mapOf
     * keeps declaration order, so reported labels follow it.
     */
    private val pathLabels: Map<String, String> = mapOf(
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode("")
    )

    private fun buildEvidenceJson(): String {
        // mapNotNull drops every path whose File.exists() is false, and the list is made mutable
        // so the native result can be appended.
        val pathEvidence = pathLabels.mapNotNull { (path, label) ->
            val hit = File(path).takeIf { it.exists() } ?: return@mapNotNull null
            label
        }.toMutableList()
        // m3kt is consulted only when NativeLoader reports the library loaded, and an empty result
        // from it is discarded.
        val nativeLoaded = NativeLoader.isNativeLoaded()
        if (nativeLoaded) {
            nativeUtils.m3kt().takeIf { it.isNotEmpty() }?.let(pathEvidence::add)
        }

        // For example, with no existing paths and an empty m3kt result, rootEvidence becomes a
        // one-element list holding the build-time token.
        val rootEvidence = if (pathEvidence.isEmpty()) {
            listOf(SecureSettings.buildTimeToken())
        } else {
            pathEvidence
        }

        val payload = mapOf(
            decode("") to rootEvidence
        )
        // If building the JSONObject throws, the same payload map is encoded by
        // SecureSettings.encodeMap instead.
        return runCatching {
            JSONObject(payload.toMap()).toString()
        }.getOrElse {
            SecureSettings.encodeMap(payload)
        }
    }

    private class Marker private constructor() {
        constructor(flag: Byte) : this()
    }

    companion object {

        private const val PROBE_KEY = ""

        /**
         * Runs once when the class is first loaded, creating a Marker whose flag argument is not
         * stored.
         */
        init {
            Marker(0)
        }

        /** Reverses the per-character XOR applied to stored strings. */
        @JvmStatic
        fun decode(s: String): String {
            // XOR with a fixed constant is its own inverse, and each input character yields
            // exactly one output character, so the output length matches the input.
            val builder = StringBuilder()
            for (ch in s) {
                builder.append((ch.code xor 0x1F8F).toChar())
            }
            return builder.toString()
        }
    }
}
