package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils

class SignalCollector(
    context: Context,
    params: MutableMap<String, String>,
    extra: String?,
    nativeUtils: NativeUtils
) : BluetoothCollector(context, params, extra, nativeUtils)
