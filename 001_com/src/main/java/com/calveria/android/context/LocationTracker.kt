/*
 * Tracks the device location through one provider and turns it into mock-location checks and a
 * formatted location report. The constructor picks FusedLocationProvider when Play Services
 * classes are present, otherwise LegacyLocationProvider, and registers this object as its
 * listener. lastLocation is shared state written by the listener callback, by isMockLocation and
 * by the report task. Failures are logged and passed to recordError instead of being thrown.
 */
package com.calveria.android.context

import android.content.Context
import android.location.Location
import android.os.Build
import com.calveria.android.config.AttributeSink
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.ShieldLogger
import com.calveria.android.internal.ShieldUtils
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Location collection.
 */
public class LocationTracker internal constructor(
    private val context: Context,
    errors: Map<String, String>,
    private val permissionCheck: Boolean,
    private val nativeUtils: NativeUtils,
    private val key: String,
    private val attributeSink: AttributeSink
) : ErrorRecorder(errors), LocationCallback {
    /**
     * If the init block throws before this is assigned, later reads throw, and the catch blocks
     * that wrap those reads swallow the error.
     */
    private lateinit var provider: LocationProvider
    private var lastLocation: Location? = null

    init {
        try {
            if (ShieldUtils.hasPlayServicesWithClasses(context)) {
                provider = FusedLocationProvider(context, key)
            } else {
                provider = LegacyLocationProvider(context)
            }
            // Registration comes after the provider is assigned, so callbacks always reach a live
            // provider.
            provider.addLocationListener(this)
        } catch (e: Exception) {
            ShieldLogger.getDefault().logException(e)
            recordError("", e)
        }
    }

    fun isMockLocation(): Boolean {
        return try {
            // Re-reads the provider's location on each call instead of trusting the last callback
            // value.
            lastLocation = provider.lastLocation
            (lastLocation != null &&
                (lastLocation?.isFromMockProvider ?: false))
        } catch (e: Exception) {
            ShieldLogger.getDefault().logException(e)
            recordError("", e)
            false
        }
    }

    override fun onLocationChanged(location: Location?) {
        try {
            // Starts the attribute sink only when the mock flag changes between two fixes, e.g. a
            // real fix followed by a mock one. It never fires on the first fix, because
            // lastLocation is still null then. A null incoming location also counts as a change.
            if (lastLocation != null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                location?.isFromMockProvider != (lastLocation?.isFromMockProvider)
            ) {
                attributeSink.start()
            }
            // The new fix is stored before the permission check, so it is kept even when the
            // provider is then disconnected.
            lastLocation = location
            // Disconnects when permission checking is off, or on API 29+ when the permission is
            // missing.
            if (!permissionCheck ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                 !ShieldUtils.hasSelfPermission(context, ""))
            ) {
                provider.disconnect()
                return
            }
        } catch (e: Exception) {
            ShieldLogger.getDefault().logException(e)
            recordError("", e)
        }
    }

    /**
     * Returns no tasks when the native library is not loaded, since the result keys come from
     * nativeUtils.
     */
    fun getLocationReports(): List<CollectionTask> =
        if (!NativeLoader.isNativeLoaded()) {
            emptyList()
        } else {
            listOf(
                CollectionTask("${TASK_NAME}1",
                    block = {
                        val result = ConcurrentHashMap<String, String>()
                        if ((ShieldUtils.hasCallingPermission(
                                context,
                                ""
                            ) ||
                                    ShieldUtils.hasCallingPermission(
                                        context,
                                        ""
                                    )) &&
                            ShieldUtils.isLocationEnabled(context)
                        ) {
                            try {
                                // Connects before reading, so lastLocation reflects the current
                                // provider state.
                                provider.connect()
                                lastLocation = provider.lastLocation
                                val location = lastLocation
                                if (location != null) {
                                    result[nativeUtils.kIGF("")] =
                                        String.format(
                                            Locale.ENGLISH,
                                            "",
                                            location.latitude,
                                            location.longitude,
                                            location.altitude,
                                            location.speed,
                                            location.accuracy,
                                            if (Build.VERSION.SDK_INT >=
                                                Build.VERSION_CODES.O
                                            ) {
                                                // verticalAccuracyMeters exists only from API 26, so
                                                // older devices pass 0F and the argument count stays
                                                // fixed.
                                                location.verticalAccuracyMeters
                                            } else {
                                                0F
                                            }
                                        )
                                }
                            } catch (e: Exception) {
                                ShieldLogger.getDefault().logException(e)
                                recordError("", e)
                            }
                        } else {
                            // Used when neither permission is held or location services are off.
                            result[nativeUtils.kIGF("")] =
                                ""
                        }
                        result
                    }
                )
            )
        }

    companion object {
        /**
         * The task name is this value with "1" appended.
         */
        private val TASK_NAME = ""
    }
}
