package com.calveria.android.context

import com.calveria.android.network.ProbeRunner

class SecondCheckBody(private val owner: ContextHelper) {
    suspend fun run(): Boolean {
        // prepare(owner) runs before the second probe on every call.
        ContextHelper.prepare(owner)
        return ProbeRunner.runSecond()
    }
}
