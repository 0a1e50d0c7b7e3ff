/*
 * Failure listener that resumes the waiting coroutine so the Task's exception is thrown at its
 * suspension point.
 */
package com.calveria.android.network

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class ResumeOnFailure<T>(private val continuation: Continuation<T>) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        continuation.resumeWithException(exception)
    }

}
