/*
 * Turns a continuation into a function that resumes the suspended coroutine with the given value.
 */
package com.calveria.android.network

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationResumer<T>(private val continuation: Continuation<T>) : (T) -> Unit {
    override fun invoke(value: T) {
        continuation.resume(value)
    }
}
