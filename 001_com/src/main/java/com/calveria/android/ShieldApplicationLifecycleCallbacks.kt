/*
 * Collects device data on a background coroutine as soon as an instance is built. It posts that
 * data with the config's credentials to the service's device path, stores the session id and the
 * answer, and passes both to the listener. Later, a signature or an event's attributes are each
 * posted on their own coroutine under the stored session id, and the answered session id or a
 * ShieldException goes to that call's callback. Every request goes through post, which takes its
 * base URL from a system property. Every caught exception is converted by toShieldException, so
 * callers only ever see a ShieldException.
 */
package com.calveria.android

import android.app.Application
import com.calveria.android.context.CollectionTask
import com.calveria.android.context.DeviceInfoCollectorImpl
import com.calveria.android.context.DeviceInfoProvider
import com.calveria.android.context.RootEvidenceCollector
import com.calveria.android.context.SignalCollector
import com.calveria.android.internal.NativeUtils
import com.calveria.android.network.DiskSpaceCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Does the client's work off the UI thread: runs the device collectors, sends what they collect
 * with the site id and secret key to the Shield service, and hands the session id and device
 * result it answers to the listener. Attributes and device signatures are then sent for that
 * session. The service's base URL is the setting [SERVICE_URL_SETTING].
 */
class ShieldApplicationLifecycleCallbacks(
    private val application: Application,
    private val config: ShieldConfig,
    private val listener: ResultCallback<Pair<String, JSONObject>>
) {
    /**
     * post reads SERVICE_URL_SETTING with System.getProperty. DISK_SPACE is both the disk task's
     * name and the key its value is stored under.
     */
    companion object {
        const val SERVICE_URL_SETTING = "shield.service.url"
        private const val DISK_SPACE = "disk_space"
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later requests can still
     * launch. Dispatchers.IO suits the blocking HTTP calls made in post.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Written on the device coroutine and read from callers' threads, hence volatile. Every
     * signature and attributes request sends its current value.
     */
    @Volatile
    private var sessionId: String = ""

    /**
     * Stays null until the device request gets a parsed answer.
     */
    @Volatile
    private var latestDeviceResult: JSONObject? = null

    init {
        scope.launch {
            try {
                // collect runs before anything is sent, and its object goes under "device" next to
                // the credentials. latestDeviceResult is set before session_id is read, so it
                // keeps the answer even when session_id is missing; in that case getString throws
                // and the listener gets onFailure.
                val answer = post("device", credentials().put("device", collect()))
                latestDeviceResult = answer
                sessionId = answer.getString("session_id")
                listener.onSuccess(sessionId to answer)
            } catch (e: Exception) {
                listener.onFailure(toShieldException(e))
            }
        }
    }

    fun getSessionId(): String = sessionId

    fun getLatestDeviceResult(): JSONObject? = latestDeviceResult

    /**
     * Sends whatever sessionId holds at the moment this is called. The callback receives the
     * session_id the service answers with.
     */
    fun sendDeviceSignature(signature: String, callback: ResultCallback<String>) {
        request(callback) {
            post("signature", credentials().put("session_id", sessionId).put("signature", signature))
        }
    }

    /**
     * JSONObject(attributes) nests the map as an object; for example, a map of level to "3" is
     * sent as "attributes":{"level":"3"}.
     */
    fun sendAttributes(event: String, attributes: Map<String, String>, callback: ResultCallback<String>) {
        request(callback) {
            post("attributes", credentials().put("session_id", sessionId).put("event", event)
                .put("attributes", JSONObject(attributes)))
        }
    }

    /**
     * Runs send on the IO scope and hands the answer's session_id to the callback. A thrown error,
     * including a missing session_id, reaches onFailure as a ShieldException.
     */
    private fun request(callback: ResultCallback<String>, send: () -> JSONObject) {
        scope.launch {
            try {
                callback.onSuccess(send().getString("session_id"))
            } catch (e: Exception) {
                callback.onFailure(toShieldException(e))
            }
        }
    }

    // Runs every collector's tasks at once; a task that fails or times out gives nothing and
    // leaves its error in "errors".
    private suspend fun collect(): JSONObject {
        // Tasks run in parallel and several can fail at once, so the error map has to be
        // concurrent.
        val errors = ConcurrentHashMap<String, String>()
        // One NativeUtils instance is shared by every collector built below.
        val nativeUtils = NativeUtils()
        // The disk task wraps its single value in a map like every other task. It stores an empty
        // string when getStorageInfo returns null.
        val tasks = DeviceInfoCollectorImpl(application, errors, nativeUtils).buildTasks() +
            DeviceInfoProvider(application, errors, nativeUtils).getInfoItems() +
            SignalCollector(application, errors, null, nativeUtils).buildItems() +
            RootEvidenceCollector(nativeUtils).getProbes() +
            CollectionTask(DISK_SPACE, block = {
                ConcurrentHashMap(mapOf(DISK_SPACE to (DiskSpaceCollector(application, errors).getStorageInfo() ?: "")))
            })
        val device = JSONObject()
        // coroutineScope returns only after every async child has finished, so device is complete
        // before errors are added.
        coroutineScope {
            // Results are awaited in list order and merged into one object. A key produced by two
            // tasks keeps the later task's value, because JSONObject.put replaces.
            tasks.map { task ->
                async {
                    try {
                        // The timeout covers the dispatcher switch as well as the block. A timeout
                        // throws TimeoutCancellationException, which is an Exception, so it is
                        // caught below and recorded like any other failure.
                        withTimeout(task.timeout) { withContext(task.dispatcher) { task.block() } }
                    } catch (e: Exception) {
                        errors[task.name] = e.toString()
                        emptyMap<String, Any>()
                    }
                }
            }.forEach { values -> values.await().forEach { (key, value) -> device.put(key, value) } }
        }
        // Errors go under "errors" as an object keyed by task name; it is empty when every task
        // succeeded.
        return device.put("errors", JSONObject(errors as Map<*, *>))
    }

    /**
     * A new object is built on each call, because every caller adds its own fields to it.
     */
    private fun credentials(): JSONObject =
        JSONObject().put("siteId", config.siteId).put("secretKey", config.secretKey)
            .put("environment", config.environment.name)

    // Posts the body to the service; an answer of 300 or more is an API error with the
    // service's message.
    private fun post(path: String, body: JSONObject): JSONObject {
        // When the property is unset, the IllegalStateException thrown here ends up as an
        // UNKNOWN_ERROR ShieldException.
        val base = System.getProperty(SERVICE_URL_SETTING)
            ?: throw IllegalStateException("$SERVICE_URL_SETTING is not set")
        val connection = URL("$base/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            // 10-second connect and read limits. A timeout surfaces as an IOException and so
            // becomes an IO_ERROR.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Content-Type", "application/json")
            // Kotlin's toByteArray encodes as UTF-8, matching the JSON content type.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            // For example, a 403 with body {"error":"bad key"} gives the message "bad key". A 403
            // whose body is not JSON gives "403" plus the response message. In both cases the raw
            // body becomes details.
            if (code >= 300) {
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
                val message = runCatching { JSONObject(error).getString("error") }
                    .getOrDefault("$code ${connection.responseMessage}")
                throw ShieldException.create(code, message, error)
            }
            // Only codes below 300 reach this line, and the body must parse as a JSON object or
            // JSONException is thrown.
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // The finally block runs on the error path too, so the connection is closed even when
            // a ShieldException is thrown.
            connection.disconnect()
        }
    }

    /**
     * A ShieldException from post passes through unchanged, so an API error keeps its HTTP code
     * and details.
     */
    private fun toShieldException(e: Exception): ShieldException = when (e) {
        is ShieldException -> e
        is IOException -> ShieldException.fromIOException(e)
        else -> ShieldException.fromThrowable(e)
    }
}
