package com.calveria.android.context

import android.util.Size

internal object SizeComparator : (Size, Size) -> Int {
    override fun invoke(lhs: Size, rhs: Size): Int {
        return lhs.width - rhs.width + lhs.height - rhs.height
    }
}
