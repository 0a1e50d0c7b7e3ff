package com.calveria.android.context

import java.util.concurrent.ConcurrentHashMap

/**
 * Puts the context data of [ShieldContext] into a map.
 */
internal class ContextMapLambda(
    private val shield: ShieldContext
) : suspend () -> ConcurrentHashMap<String, String> {
    override suspend fun invoke(): ConcurrentHashMap<String, String> =
        ConcurrentHashMap<String, String>().apply {
            put("", shield.contextData)
        }
}
