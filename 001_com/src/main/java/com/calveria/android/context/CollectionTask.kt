package com.calveria.android.context

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.ConcurrentMap

data class CollectionTask(
    val name: String,
    val timeout: Long = 12000L,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    val block: suspend () -> ConcurrentMap<String, out Any>
)
