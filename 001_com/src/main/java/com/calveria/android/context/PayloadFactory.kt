package com.calveria.android.context

/** Creates a new [Payload] on each call. */
internal object PayloadFactory : () -> Any {

    override fun invoke(): Any = Payload()
}
