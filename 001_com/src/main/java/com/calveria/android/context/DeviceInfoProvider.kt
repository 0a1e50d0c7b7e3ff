/*
 * Builds the single device-identifier collection task. The DeviceIdSource records its errors into
 * the same map that ErrorRecorder holds.
 */
package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.refresh.DeviceIdSource
import java.util.concurrent.ConcurrentHashMap

class DeviceInfoProvider(
    context: Context,
    errors: MutableMap<String, String>,
    private val nativeUtils: NativeUtils
) : ErrorRecorder(errors) {

    private val infoSource = DeviceIdSource(errors, nativeUtils, context)

    /**
     * Returns no tasks until the native library is loaded, because both the id lookup and the
     * task's keys go through nativeUtils. Otherwise the one task's block puts the two halves of
     * the id pair into a concurrent map.
     */
    fun getInfoItems(): List<CollectionTask> {
        if (!NativeLoader.isNativeLoaded()) {
            return emptyList()
        }
        return listOf(
            CollectionTask(
                namePrefix + '1',
                block = {
                    val idMap = ConcurrentHashMap<String, Any>()
                    val deviceIdPair = infoSource.getIdPair()
                    idMap[nativeUtils.kIGF("")] = deviceIdPair.first
                    idMap[nativeUtils.kIGF("")] = deviceIdPair.second
                    idMap
                })
        )
    }

    private companion object {
        private val namePrefix = ""
    }
}
