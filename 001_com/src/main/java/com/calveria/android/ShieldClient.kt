/*
 * Wraps a lifecycle-driven device client behind the Shield interface and passes each device result
 * to three consumers: the optional constructor callback, a replaying shared flow and a list of
 * one-shot waiters. ShieldApplicationLifecycleCallbacks is built with deviceListener and reports
 * results through it. Each success or failure is turned into a Result and delivered to those
 * consumers in that order. Attribute sends are held until a device result exists, while signature
 * sends go out at once. The suspending and callback variants of each send convert ShieldException
 * into ShieldError the same way.
 */
package com.calveria.android

import android.app.Application
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class ShieldClient(
    application: Application,
    config: ShieldConfig,
    callback: Callback<DeviceIntelligence>? = null
) : Shield {
    companion object {
        // Decodes an obfuscated string constant: every char is XORed with a fixed key
        fun decodeString(s: String): String {
            val sb = StringBuilder()
            var index = 0
            while (index < s.length) {
                // Each char code is XORed with the same key and narrowed back to a Char, so the
                // output has the same length as the input and applying the function twice gives
                // the input back.
                sb.append((s[index].code xor 0x50E3).toChar())
                index++
            }
            return sb.toString()
        }
    }

    /**
     * Runs before the properties declared below are initialized, so the configured log level is in
     * force before the first log line and before the lifecycle callbacks object is created.
     */
    init {
        ErrorReporter.setLogLevel(config.logLevel)
        ErrorReporter.log(decodeString(""))
    }

    /**
     * Holds the one-shot waiters registered by enqueueWhenReady; the copy-on-write list lets
     * notifyResultListeners remove entries while it iterates.
     */
    private val resultListeners = CopyOnWriteArrayList<DeviceResultListener>()

    /**
     * With replay = 1 only the most recent device result is kept, so a collector that subscribes
     * late still receives the last success or failure, and enqueueWhenReady can read it through
     * replayCache.
     */
    private val deviceResultFlow: MutableSharedFlow<Result<DeviceIntelligence>> =
        MutableSharedFlow(replay = 1)

    /**
     * Must be declared before lifecycleCallbacks, because property initializers run top to bottom
     * and that object is constructed with this listener.
     */
    private val deviceListener =
        object : ResultCallback<Pair<String, JSONObject>> {
            override fun onSuccess(value: Pair<String, JSONObject>?) {
                // A null pair or a null JSON object produces no notification to any consumer.
                if (value != null) {
                    val second = value.second
                    if (second != null) {
                        val result = Result.Success<DeviceIntelligence>(
                            DeviceIntelligence(value.first, second)
                        )
                        // Delivery goes to the constructor callback, then the flow, then the
                        // waiters; tryEmit is used because this override cannot suspend.
                        callback?.onCallback(result)
                        deviceResultFlow.tryEmit(result)
                        notifyResultListeners(result)
                    }
                }
            }

            override fun onFailure(e: ShieldException?) {
                if (e != null) {
                    val result = Result.Failure<DeviceIntelligence>(
                        ShieldError(describeError(e), e.errorMessage, e)
                    )
                    callback?.onCallback(result)
                    deviceResultFlow.tryEmit(result)
                    notifyResultListeners(result)
                }
            }
        }

    /**
     * Owns the session id, the latest device result and the network sends, and every public method
     * except onDeviceResult delegates to it.
     */
    private val lifecycleCallbacks =
        ShieldApplicationLifecycleCallbacks(application, config, deviceListener)

    override fun getSessionId(): String {
        return lifecycleCallbacks.getSessionId()
    }

    override fun getLatestDeviceResult(): JSONObject? {
        return lifecycleCallbacks.getLatestDeviceResult()
    }

    /**
     * Returns the shared flow itself, so it never completes and every collector sees the same
     * replayed value.
     */
    override fun onDeviceResult(): Flow<Result<DeviceIntelligence>> {
        return deviceResultFlow
    }

    override fun sendDeviceSignature(signature: String): Flow<Result<String>> {
        // The flow is cold: each collection starts a new signature request and emits the single
        // Result passed to resume by the callback.
        return flow {
            emit(suspendCoroutine { cont ->
                lifecycleCallbacks.sendDeviceSignature(
                    signature,
                    object : ResultCallback<String> {
                        override fun onSuccess(value: String?) {
                            if (value != null) {
                                cont.resume(Result.Success(value))
                            }
                        }

                        override fun onFailure(e: ShieldException?) {
                            if (e != null) {
                                cont.resume(
                                    Result.Failure(
                                        ShieldError(
                                            describeError(e), e.errorMessage, e
                                        )
                                    )
                                )
                            }
                        }
                    })
            })
        }
    }

    override fun sendAttributes(
        eventName: String,
        attributes: Map<String, String>
    ): Flow<Result<String>> {
        return flow {
            // Unlike sendDeviceSignature, the request waits in enqueueWhenReady until a device
            // result exists; if that result is a failure, it becomes this flow's result and
            // nothing is sent.
            emit(suspendCoroutine { cont ->
                enqueueWhenReady { result ->
                    when (result) {
                        is Result.Success -> lifecycleCallbacks.sendAttributes(
                            eventName,
                            attributes,
                            object : ResultCallback<String> {
                                override fun onSuccess(value: String?) {
                                    if (value != null) {
                                        cont.resume(Result.Success(value))
                                    }
                                }

                                override fun onFailure(e: ShieldException?) {
                                    if (e != null) {
                                        cont.resume(
                                            Result.Failure(
                                                ShieldError(
                                                    describeError(e), e.errorMessage, e
                                                )
                                            )
                                        )
                                    }
                                }
                            })
                        is Result.Failure -> cont.resume(result)
                    }
                }
            })
        }
    }

    override fun sendDeviceSignatureWithCallback(
        signature: String,
        callback: Callback<String>
    ) {
        // Sends immediately without waiting for a device result, reporting through the caller's
        // callback instead of a flow.
        lifecycleCallbacks.sendDeviceSignature(
            signature,
            object : ResultCallback<String> {
                override fun onSuccess(value: String?) {
                    if (value != null) {
                        callback.onCallback(Result.Success(value))
                    }
                }

                override fun onFailure(e: ShieldException?) {
                    if (e != null) {
                        callback.onCallback(
                            Result.Failure(ShieldError(describeError(e), e.errorMessage, e))
                        )
                    }
                }
            })
    }

    override fun sendAttributesWithCallback(
        eventName: String,
        attributes: Map<String, String>,
        callback: Callback<String>
    ) {
        // Uses the same gate as sendAttributes, so a device failure reaches the callback directly
        // and no attributes are sent.
        enqueueWhenReady { result ->
            when (result) {
                is Result.Success -> lifecycleCallbacks.sendAttributes(
                    eventName,
                    attributes,
                    object : ResultCallback<String> {
                        override fun onSuccess(value: String?) {
                            if (value != null) {
                                callback.onCallback(Result.Success(value))
                            }
                        }

                        override fun onFailure(e: ShieldException?) {
                            if (e != null) {
                                callback.onCallback(
                                    Result.Failure(
                                        ShieldError(describeError(e), e.errorMessage, e)
                                    )
                                )
                            }
                        }
                    })
                is Result.Failure -> callback.onCallback(result)
            }
        }
    }

    // Runs the function at once if a device result is already available,
    // otherwise waits for the next device result.
    private fun enqueueWhenReady(function: (Result<String>) -> Unit) {
        // For example, after a successful device result the cache holds a Success, so the function
        // receives Success(getSessionId()) right away; after a failure it receives a Failure that
        // carries the same ShieldError.
        if (deviceResultFlow.replayCache.isNotEmpty()) {
            val latest = deviceResultFlow.replayCache.last()
            function(if (latest is Result.Failure) Result.Failure(latest.error) else Result.Success(getSessionId()))
            return
        }
        // When no result has arrived yet, the waiter is called on the next result delivered by
        // deviceListener and is then discarded.
        resultListeners.add(object : DeviceResultListener {
            override fun onCallback(result: Result<DeviceIntelligence>) {
                if (result is Result.Success) {
                    function(Result.Success(getSessionId()))
                } else if (result is Result.Failure) {
                    function(Result.Failure(result.error))
                }
            }
        })
    }

    private fun notifyResultListeners(result: Result<DeviceIntelligence>) {
        // Iteration runs over a snapshot of the list, so each listener is removed before it is
        // called and is invoked at most once. A listener added during this loop waits for the
        // following result.
        for (listener in resultListeners) {
            resultListeners.remove(listener)
            listener.onCallback(result)
        }
    }

    private interface DeviceResultListener {
        fun onCallback(result: Result<DeviceIntelligence>)
    }

    /**
     * Maps each of the three ShieldException error codes to its own decoded message, which becomes
     * the ShieldError description. Any other code throws NoWhenBranchMatchedException.
     */
    private fun describeError(e: ShieldException): String {
        return when (e.errorType) {
            ShieldException.ErrorCode.IO_ERROR -> {
                decodeString("")
            }
            ShieldException.ErrorCode.API_ERROR -> {
                decodeString("")
            }
            ShieldException.ErrorCode.UNKNOWN_ERROR -> {
                decodeString("")
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

}
