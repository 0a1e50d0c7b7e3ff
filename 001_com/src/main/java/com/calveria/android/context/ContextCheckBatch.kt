package com.calveria.android.context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ContextCheckBatch(
    private val owner: ContextHelper,
    private val seeds: MutableList<Map<String, Any?>>,
    private val report: StringBuilder
) {
    // Starts the three checks concurrently, then records each positive result in order.
    suspend fun run(scope: CoroutineScope) {
        // Every check starts before the first await, so none waits on another to begin.
        val first = scope.async {
            FirstCheckLauncher(owner).run()
        }

        val second = scope.async {
            SecondCheckLauncher(owner).run()
        }

        val third = scope.async {
            ThirdCheckLauncher(owner).run()
        }

        // Awaiting in this order keeps report entries in first, second, third order, whatever
        // finishes first.
        if (first.await()) ContextHelper.appendResult(seeds, report, ContextHelper.strings(owner).lookup("ch"))
        if (second.await()) ContextHelper.appendResult(seeds, report, ContextHelper.strings(owner).lookup("ci"))
        if (third.await()) ContextHelper.appendResult(seeds, report, ContextHelper.strings(owner).lookup("cj"))
    }
}
