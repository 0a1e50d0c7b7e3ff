package com.calveria.android.context

class FirstCheckLauncher(private val owner: ContextHelper) {
    suspend fun run(): Boolean {
        // A new body is built per call; runChecked yields the returned result.
        return ContextHelper.runChecked {
            FirstCheckBody(owner).run()
        }
    }
}
