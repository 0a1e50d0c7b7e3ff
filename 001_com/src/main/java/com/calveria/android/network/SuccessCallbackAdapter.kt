/*
 * Success listener that forwards the Task result to a function, such as ContinuationResumer.
 */
package com.calveria.android.network

import com.google.android.gms.tasks.OnSuccessListener

internal class SuccessCallbackAdapter<T>(private val function: (T) -> Unit) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        function(result)
    }

}
