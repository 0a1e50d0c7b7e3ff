/*
 * Runs each InfoItem's block concurrently, each on its own dispatcher and under its own timeout,
 * and merges the keyed results into one map. Under supervisorScope, one failing child does not
 * cancel the others. Keys that a failing or timed-out block leaves unfilled get empty strings.
 */
package com.calveria.android.context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class InfoCollector {
    suspend fun collectInfo(requests: List<InfoItem>): Map<String, Any> =
        withContext(Dispatchers.IO) {
            supervisorScope {
                // When two requests share a key, the later request's value wins, because results
                // are merged with putAll in request order.
                requests
                    .map { request ->
                        async(request.dispatcher) {
                            val results = mutableMapOf<String, Any>()
                            // Keys that got no value are filled with an empty string
                            val defaultResults =
                                { request.keys.forEach { if (!results.containsKey(it)) results[it] = "" } }

                            try {
                                withTimeout(request.timeout) {
                                    runCatching {
                                        val values = request.block()
                                        // Keys take the block's values by position. If the block
                                        // returns fewer values than there are keys, the indexing
                                        // throws inside runCatching, so the earlier keys keep
                                        // their values and the rest get defaults.
                                        request.keys.forEachIndexed { index, key ->
                                            results[key] = values[index]
                                        }
                                    }.onFailure { defaultResults() }
                                    results
                                }
                            } catch (e: TimeoutCancellationException) {
                                defaultResults()
                                results
                            }
                        }
                    }
                    // Awaited one after another, in the order of the requests
                    .fold(mutableMapOf<String, Any>()) { acc, deferred -> acc.also { it.putAll(deferred.await()) } }
            }
        }
}
