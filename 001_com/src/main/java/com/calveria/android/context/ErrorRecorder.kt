package com.calveria.android.context

abstract class ErrorRecorder(
    private val errors: MutableMap<String, String>
) {
    protected fun recordError(key: String, exc: Throwable) {
        errors[key] = exc.toString()
    }
}
