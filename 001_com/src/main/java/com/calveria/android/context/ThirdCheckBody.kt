package com.calveria.android.context

import com.calveria.android.network.ProbeRunner

class ThirdCheckBody(private val owner: ContextHelper) {
    suspend fun run(): Boolean {
        // prepare(owner) runs before the third probe on every call.
        ContextHelper.prepare(owner)
        return ProbeRunner.runThird()
    }
}
