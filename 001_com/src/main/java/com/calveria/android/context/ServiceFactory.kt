package com.calveria.android.context

import com.calveria.android.data.PropertyBag

internal class ServiceFactory(
    private val props: Map<String, String>
) : () -> PropertyBag {
    override fun invoke(): PropertyBag = PropertyBag(props)
}
