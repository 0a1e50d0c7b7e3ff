package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils

class SignalCollector(
    context: Context,
    assetMap: MutableMap<String, String>,
    hourInt: String?,
    nativeUtils: NativeUtils
) : BluetoothCollector(context, assetMap, hourInt, nativeUtils)
