package com.calveria.android.internal

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TaskLauncher {

    companion object {
        private val keys = longArrayOf(1709694772L, 184105726L, 1889242118L, 447523264L)

        // Each character is XORed with a key derived from the constants table.
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            val key = keys[2].toInt() xor 0x709b690e
            val step = keys[3].toInt() xor 0x1aaca9c1
            var index = keys[1].toInt() xor 0xaf93afe
            while (index < s.length) {
                builder.append((s[index].code xor key).toChar())
                index += step
            }
            return builder.toString()
        }
    }

    var message: String = decode("")
        private set

    fun launchTask(url: String, endpoints: MutableList<String>) {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch(ExceptionHandler()) {
            runTask(endpoints, url)
        }
    }

    private inner class ExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler{
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            message = exception.toString()

        }

    }
}
