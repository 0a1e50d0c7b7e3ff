/*
 * Gathers details of active SIM subscriptions and reports them as a JSON attribute when a matching
 * broadcast arrives. The constructor registers CallbackReceiver only if a permission check passes,
 * then stores a first snapshot keyed by its capture time in milliseconds. Each qualifying
 * broadcast runs CacheFlushTask. The task takes a new snapshot, trims the oldest entry, merges the
 * new snapshot into the insertion-ordered map, and sends the whole history as JSON through the
 * AttributeSink.
 */
package com.calveria.android.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SubscriptionManager
import com.calveria.android.config.AttributeSink
import com.calveria.android.internal.ShieldLogger
import com.calveria.android.internal.ShieldUtils
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap

class SimInfoCollector(
    private val context: Context,
    attributeSink: AttributeSink
) {
    /**
     * Keys are millisecond timestamp strings, and insertion order makes keys.first() the oldest
     * capture. Two captures in the same millisecond share a key, so the later one replaces the
     * earlier.
     */
    private val subscriptionSnapshots: LinkedHashMap<String, List<Map<String, String>>> =
        LinkedHashMap()

    private val flushTask: () -> Unit = CacheFlushTask(this, attributeSink)
    /**
     * The receiver holds flushTask, and flushTask holds this collector, so the collector stays
     * referenced while the receiver is registered.
     */
    private val receiver = CallbackReceiver(flushTask)

    init {
        // Without this permission no receiver is registered, and the only snapshot taken is the
        // one below at construction.
        if (ShieldUtils.hasCallingPermission(context, decode(""))
        ) {
            context.registerReceiver(
                receiver, IntentFilter(
                    decode(""),
                ),
            )
        }

        // A null result (no permission, API below 22, or an exception) leaves the map empty.
        val initialSubscriptions = collectSubscriptions()
        initialSubscriptions?.let {
            subscriptionSnapshots.putAll(it)
        }
    }

    private fun collectSubscriptions(): Map<String, List<Map<String, String>>>? {
        return try {
            // SubscriptionManager needs API 22 (LOLLIPOP_MR1). Below that, or without permission,
            // the method returns null rather than an empty map.
            val subMgr = if (ShieldUtils.hasCallingPermission(
                    context,
                    decode(""),
                ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
            ) {
                ShieldUtils.getService(context, decode("")) as SubscriptionManager?
            } else {
                null
            }

            subMgr?.let { manager ->
                mutableMapOf<String, List<Map<String, String>>>().apply {
                    val subscriptions = mutableListOf<Map<String, String>>()

                    // A null activeSubscriptionInfoList still yields a timestamped entry, holding
                    // an empty list.
                    manager.activeSubscriptionInfoList?.forEach { info ->
                        subscriptions.add(
                            mapOf(
                                decode("") to info.iccId,
                                decode("") to "${info.simSlotIndex}",
                                decode("") to "${info.subscriptionId}",
                                decode("") to info.carrierName.toString(),
                            ),
                        )
                    }

                    // The returned map always holds exactly one entry, keyed by this capture time.
                    val timestamp = "${System.currentTimeMillis()}"
                    put(timestamp, subscriptions)
                }
            }
        } catch (e: Exception) {
            // Any exception while reading subscription info yields null, so callers skip the
            // update entirely.
            null
        }
    }

    class CallbackReceiver(
        private val callback: () -> Unit
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            when (action) {
                "" -> {
                    val state =
                        intent.getStringExtra("")
                    // The flush runs only when the extra matches. A missing extra gives null and
                    // fails this check.
                    if (state == "") {
                        callback()
                    }
                }
            }
        }
    }

    private class CacheFlushTask(
        private val parentRef: SimInfoCollector,
        private val listener: AttributeSink,
    ) : () -> Unit {
        override fun invoke() {
            val newContent = parentRef.collectSubscriptions()
            newContent?.let {

                // Drop the oldest snapshot once more than two are held
                if (parentRef.subscriptionSnapshots.size > 2) {
                    val oldestKey = parentRef.subscriptionSnapshots.keys.first()
                    parentRef.subscriptionSnapshots.remove(oldestKey)
                }

                parentRef.subscriptionSnapshots.putAll(it)

                val jsonBlob = try {
                    // Each List value becomes a JSON array of objects. If conversion fails, this
                    // report is dropped, but the updated map is kept.
                    JSONObject(parentRef.subscriptionSnapshots.toMap()).toString()
                } catch (e: Exception) {
                    null
                }

                jsonBlob?.let { data ->
                    ShieldLogger.getDefault().logDebug("" + data)
                    // The sink gets a single entry whose value is the full history of up to three
                    // snapshots, not just the newest.
                    listener.sendAttributes(
                        HashMap<String, String>().apply { put("", data) },
                    )
                }
            }
        }
    }

    companion object {
        // Decodes an obfuscated string constant
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (index in s.indices) {
                // The mask depends on each character's position as well as the fixed constant.
                // index % 0xFFFF keeps the position term within 16 bits.
                builder.append(((index % 0xFFFF) xor 0xA0EB xor s[index].code).toChar())
            }
            return builder.toString()
        }
    }
}
