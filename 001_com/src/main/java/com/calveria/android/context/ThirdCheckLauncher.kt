package com.calveria.android.context

class ThirdCheckLauncher(private val owner: ContextHelper) {
    suspend fun run(): Boolean {
        // A new body is built per call; runChecked yields the returned result.
        return ContextHelper.runChecked {
            ThirdCheckBody(owner).run()
        }
    }
}
