/*
 * Describes one collection request. The values that block returns map to keys by index, and the
 * block runs on dispatcher within timeout milliseconds.
 */
package com.calveria.android.context

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class InfoItem(
    val keys: List<String>,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    val timeout: Long = 8000L,
    val block: suspend () -> List<Any>
)
