package com.calveria.android.context

import com.calveria.android.network.ProbeRunner

class FirstCheckBody(private val owner: ContextHelper) {
    suspend fun run(): Boolean {
        // prepare(owner) runs before the first probe on every call.
        ContextHelper.prepare(owner)
        return ProbeRunner.runFirst()
    }
}
