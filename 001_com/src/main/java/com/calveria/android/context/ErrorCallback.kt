/*
 * Forwards every throwable passed in to the logger as an error.
 */
package com.calveria.android.context

/**
 * Error recording helper.
 */
internal class ErrorCallback(
    private val logger: ErrorLogger
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        logger.logError("", e)
    }
}
