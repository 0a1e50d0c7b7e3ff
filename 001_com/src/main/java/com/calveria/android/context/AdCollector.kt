package com.calveria.android.context

import android.content.Context
import com.calveria.android.config.AttributeSink
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecureCodec

class AdCollector(
    context: Context,
    mediaId: String,
    clientId: String,
    sessionId: Long,
    nativeUtils: NativeUtils,
    initialized: Boolean,
    codec: SecureCodec,
    userSubId: String,
    sink: AttributeSink,
) : ItemSource(
    context,
    mediaId,
    clientId,
    sessionId,
    nativeUtils,
    initialized,
    codec,
    userSubId,
    sink,
) {

    override fun createTasks(map: Map<String, String>): List<CollectionTask> = super.createTasks(map)
}
