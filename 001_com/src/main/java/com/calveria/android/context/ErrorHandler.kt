package com.calveria.android.context

/**
 * Records a failure in [ContextCollector] when one is given and passes the value through.
 */
internal class ErrorHandler(
    private val collector: ContextCollector,
) : (String, Throwable?) -> String {

    override fun invoke(value: String, error: Throwable?): String {
        error?.let { collector.recordError("", it) }
        return value
    }
}
