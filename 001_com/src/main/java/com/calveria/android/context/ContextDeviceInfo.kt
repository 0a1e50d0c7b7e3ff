/*
 * Gathers device and environment signals for an Android app and packages each group into a keyed
 * string map. collectSignals returns a list of CollectionTask entries whose lambdas call the
 * private probes below. These cover network and VPN state, accessibility services, running tasks,
 * device admins and battery, plus a bundle of clock, debug, locale, font, display and user-agent
 * values. Most probes catch their own exceptions and return a fallback, many also recording the
 * error through recordError from ErrorRecorder, so one failed probe does not stop its group. Map
 * keys come from nativeUtils.kIGF, which is why the whole list is withheld until NativeLoader
 * reports the native library loaded.
 */
package com.calveria.android.context

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Debug
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.webkit.WebSettings

import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecureSettings
import com.calveria.android.internal.ShieldLogger
import com.calveria.android.internal.ShieldUtils
import com.calveria.android.shieldsignature.ShieldSignatureGenerator

import java.net.NetworkInterface
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Subclasses supply the concrete behaviour; the constructor hands errors to ErrorRecorder, whose
 * recordError the probes here call on failure.
 */
internal abstract class ContextDeviceInfo (
    private val context: Context,
    errors: Map<String, String>,
    locationTracker: LocationTracker,
    internal val nativeUtils: NativeUtils
) : ErrorRecorder(errors) {
    /**
     * Exposes the private context to subclasses, which cannot read the constructor property
     * directly.
     */
    protected fun getContext(): Context = context

    /**
     * Only isTrustedEnvironment reads this tracker, through its isMockLocation flag.
     */
    private val locationTracker = locationTracker
    /**
     * Builds the tasks without running them; each lambda creates a fresh map when invoked, so a
     * task run twice yields newly collected data each time.
     */
    fun collectSignals(): List<CollectionTask> {
        // Every key below is produced by nativeUtils, so without the native library there is
        // nothing usable to return.
        if (!NativeLoader.isNativeLoaded()) return emptyList()
        return listOf(
            CollectionTask(TAG + "") {
                // ConcurrentHashMap throws on null keys or values, so every value put into these
                // maps has to be a non-null string.
                ConcurrentHashMap<String, String>().apply {
                    put(nativeUtils.kIGF(""), buildNetworkJson(context))
                }
            },
            CollectionTask(TAG + "") {
                ConcurrentHashMap<String, String>().apply {
                    put(nativeUtils.kIGF(""), listEnabledAccessibilityServices(context).joinToString())
                    put(nativeUtils.kIGF(""), listInstalledAccessibilityServices(context).joinToString())
                }
            },
            CollectionTask(TAG + "") {
                ConcurrentHashMap<String, String>().apply {
                    put(nativeUtils.kIGF(""), getRunningTasks(context))
                }
            },

            CollectionTask(TAG + "") {
                // The pair is destructured so package and class lists go under separate keys while
                // keeping matching order.
                val (adminPackage, adminClass) = getAdminPackageInfo(context)

                ConcurrentHashMap<String, String>().apply {
                    put(nativeUtils.kIGF(""), adminPackage)
                    put(nativeUtils.kIGF(""), adminClass)
                }
            },

            CollectionTask(TAG + "") {
                ConcurrentHashMap<String, String>().apply {
                    put(nativeUtils.kIGF(""), getBatteryStatus(context))
                }
            },

            CollectionTask(TAG + "") {
                // getDisplayInfo is a suspend function, so this lambda can only run inside a
                // coroutine.
                ConcurrentHashMap<String, String>().apply {
                    put(nativeUtils.kIGF(""), getElapsedAndUptimeString())
                    put(nativeUtils.kIGF(""), getDebugInfo(context))
                    put(nativeUtils.kIGF(""), isAdbEnabled(context).toString())
                    put(nativeUtils.kIGF(""), getFontScale(context))
                    put(nativeUtils.kIGF(""), "")
                    put(nativeUtils.kIGF(""), Locale.getDefault().displayLanguage)
                    put(nativeUtils.kIGF(""), readTypefaceNames())
                    put(nativeUtils.kIGF(""), Build.VERSION.RELEASE)
                    // Switches to the main thread inside getDisplayInfo and suspends this task
                    // until the display values come back.
                    put(nativeUtils.kIGF(""), getDisplayInfo(this@ContextDeviceInfo))
                    put(nativeUtils.kIGF(""), getUserAgent(this@ContextDeviceInfo))
                    put(nativeUtils.kIGF(""), getTimezoneOffsetHours())
                    // The network time entry is added only when the result reports isNTP, while
                    // the local clock below is added in every case, so the map holds either both
                    // clocks or only the local one.
                    val ntpTime = ShieldSignatureGenerator.getNTPTime()
                    if (ntpTime.isNTP) {
                        put(nativeUtils.kIGF(""), ntpTime.timestamp.toString())
                    }
                    put(nativeUtils.kIGF(""), System.currentTimeMillis().toString())
                }
            }
        )
    }

    /**
     * The fallback pair is set before the try, so any exception returns it unchanged; a null or
     * empty admin list instead falls through to the default names for each column.
     */
    private fun getAdminPackageInfo(context: Context): Pair<String, String> {
        val defaultPackageNames = decryptString("")
        val defaultClassNames = decryptString("")
        var result = Pair(decryptString(""), decryptString(""))
        try {
            val adminPackageNames = mutableListOf<String>()
            val adminClassNames = mutableListOf<String>()

            val dpm = context.getSystemService(decryptString("")) as DevicePolicyManager

            // Get active device admins
            val activeAdmins = dpm.activeAdmins

            // Package and class names are appended side by side, so position n in each joined
            // string belongs to the same admin component.
            activeAdmins?.forEach { admin ->
                val packageName = admin.packageName.replace(decryptString(""), decryptString(""))
                val className = admin.className.replace(decryptString(""), decryptString(""))

                adminPackageNames.add(packageName)
                adminClassNames.add(className)
            }

            val joinedPackageNames = if (adminPackageNames.isNotEmpty())
                TextUtils.join(decryptString(""), adminPackageNames) else defaultPackageNames
            val joinedClassNames = if (adminClassNames.isNotEmpty())
                TextUtils.join(decryptString(""), adminClassNames) else defaultClassNames

            result = Pair(joinedPackageNames, joinedClassNames)
        } catch (e: Exception) {
            ShieldLogger.getDefault().logException(e)
            recordError(decryptString(""), e)
        }
        return result
    }


    /**
     * registerReceiver with a null receiver just returns the current sticky battery broadcast
     * without registering anything, so nothing needs unregistering later. If that intent is null
     * the map stays empty and serialises to an empty JSON object.
     */
    private fun getBatteryStatus(context: Context): String {
        val batteryInfo = mutableMapOf<String, String>()

        try {
            val batteryStatus: Intent? = context.registerReceiver(
                null, IntentFilter(decryptString("")))

            batteryStatus?.let {
                batteryInfo[decryptString("")] = it.getIntExtra(decryptString(""), -1).toString()
                batteryInfo[decryptString("")] = it.getIntExtra(decryptString(""), -1).toString()
                batteryInfo[decryptString("")] = it.getIntExtra(decryptString(""), -1).toString()
                val level = it.getIntExtra(decryptString(""), -1)
                val scale = it.getIntExtra(decryptString(""), -1)

                batteryInfo[decryptString("")] = level.toString()
                batteryInfo[decryptString("")] = scale.toString()

                // The percentage is level over scale times 100, for example level 45 with scale
                // 100 gives 45.0.
                val batteryPct = (level.toFloat() / scale) * 100
                batteryInfo[decryptString("")] = batteryPct.toString()

                // Defaults to true when the extra is absent.
                batteryInfo[decryptString("")] = it.getBooleanExtra(decryptString(""), true).toString()

                val stringExtra = it.getStringExtra(decryptString(""))
                if (stringExtra != null) {
                    batteryInfo[decryptString("")] = stringExtra
                }

                batteryInfo[decryptString("")] = it.getIntExtra(decryptString(""), -1).toString()

                // For example a raw value of 4 is stored as 4000, while a raw 4200 is stored
                // unchanged.
                val rawValue = it.getIntExtra(decryptString(""), -1)
                // values below 1000 are scaled up by a factor of 1000
                val scaledValue = if (rawValue < 1000) rawValue * 1000 else rawValue
                batteryInfo[decryptString("")] = scaledValue.toString()
            }
        } catch (e: Exception) {
            ShieldLogger.forTag(TAG).logException(e)
            recordError(decryptString(""), e)
        }

        // JSON is tried first; if building it throws, the return inside getOrElse leaves the
        // function with the SecureSettings.encodeMap output instead.
        return batteryInfo.runCatching { this.let { JSONObject(it.toMap()).toString() } }
            .getOrElse {
                return  SecureSettings.encodeMap(batteryInfo)
            }

    }
    /**
     * elapsedRealtime counts time spent in deep sleep and uptimeMillis does not, so the gap
     * between the two values grows with the time the device has slept since boot.
     */
    private fun getElapsedAndUptimeString(): String {
        return try {
            nativeUtils.kIGF(decryptString("")) + SystemClock.elapsedRealtime() +
                    nativeUtils.kIGF(decryptString("")) + SystemClock.uptimeMillis()
        } catch (e: Exception) {
            ShieldLogger.forTag(TAG).logException(e)
            decryptString("")
        }
    }

    /**
     * Holds three entries: the VPN result, the active interface name and the isTrustedEnvironment
     * flag, each as a string; serialisation falls back to SecureSettings.encodeMap as in
     * getBatteryStatus.
     */
    private fun buildNetworkJson(context: Context): String {
        val info = mapOf(
            nativeUtils.kIGF(decryptString("")) to hasVpnTransport(context).toString(),
            nativeUtils.kIGF(decryptString("")) to getActiveInterfaceName(),
            nativeUtils.kIGF(decryptString("")) to isTrustedEnvironment(context).toString()
        )
       return info.runCatching { this.let { JSONObject(it.toMap()).toString() } }
            .getOrElse {
                return   SecureSettings.encodeMap(info)
            }

    }

    /**
     * Two independent checks are ORed: the active network's VPN transport capability and a scan of
     * interface names for three substrings. hasVPN is assigned before the scan, so an exception
     * during the scan still keeps the capability result.
     */
    private fun hasVpnTransport(context: Context): Boolean {
        var hasVPN = false
        var hasTappedVPN = false
        try {
            // activeNetwork needs API 23, and the lookup is also skipped without the permission
            // checked here, in which case this check reports false.
            hasVPN = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ShieldUtils.hasCallingPermission(context, decryptString(""))
            ) {
                val cm = context.getSystemService(decryptString("")) as? ConnectivityManager
                val activeNetwork = cm?.activeNetwork
                val caps = cm?.getNetworkCapabilities(activeNetwork)
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
            } else {
                false
            }
            var intf = decryptString("")
            // getNetworkInterfaces may return null, and Collections.list then throws; the catch
            // below records it and the method returns whatever was found up to that point.
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in interfaces) {
                // intf keeps the name of the most recent up interface, and the substring test runs
                // on that name for each element.
                if (networkInterface.isUp) intf = networkInterface.name
                if (intf.contains(decryptString("")) || intf.contains(decryptString("")) ||
                    intf.contains(decryptString(""))) {
                    hasTappedVPN = true
                }
            }
        } catch (e: Exception) {
            ShieldLogger.forTag(TAG).logWarning(e, decryptString(""))
            recordError(decryptString(""), e)
        }
        return hasVPN || hasTappedVPN
    }

    /**
     * True only when one of two permissions is held, location is enabled and the tracker reports a
     * mock location; evaluation short-circuits, so isMockLocation is read only after the first two
     * conditions pass.
     */
    private fun isTrustedEnvironment(context: Context): Boolean {
        return ((ShieldUtils.hasSelfPermission(
            context,
            decryptString("")
        ) || ShieldUtils.hasSelfPermission(context, decryptString("")))
                && ShieldUtils.isLocationEnabled(context)
                && locationTracker.isMockLocation)
    }

    /**
     * FEEDBACK_ALL_MASK requests enabled services of every feedback type. Services belonging to
     * system apps are skipped, and if an exception occurs part way, the names gathered so far are
     * still returned.
     */
    private fun listEnabledAccessibilityServices(context: Context): List<String> {
        val names = mutableListOf<String>()

        try {
            val accessibilityManager =
                context.getSystemService(decryptString("")) as AccessibilityManager

            val services = accessibilityManager.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_ALL_MASK
            )
            services.forEach { accInfo: AccessibilityServiceInfo ->
                val serviceInfo = accInfo.resolveInfo.serviceInfo
                // return@forEach skips only this element, acting like continue.
                if ((serviceInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
                    return@forEach
                names.add(serviceInfo.packageName.replace(decryptString(""), decryptString("")))
            }
        } catch (e: Exception) {
            ShieldLogger.getDefault().logException(e)
            recordError(decryptString(""), e)
        }

        return names
    }

    /**
     * Applies the same system-app filter as listEnabledAccessibilityServices, but over every
     * installed service, enabled or not, so the two lists can differ.
     */
    private fun listInstalledAccessibilityServices(context: Context): List<String> {
        val result = mutableListOf<String>()

        try {
            val accessibilityManager =
                context.getSystemService(decryptString("")) as AccessibilityManager
            accessibilityManager.installedAccessibilityServiceList.forEach { accInfo: AccessibilityServiceInfo ->
                val serviceInfo = accInfo.resolveInfo.serviceInfo
                if ((serviceInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
                    return@forEach
                result.add(serviceInfo.packageName.replace(decryptString(""), decryptString("")))
            }
        } catch (e: Exception) {
            ShieldLogger.getDefault().logException(e)
            recordError(decryptString(""), e)
        }

        return result
    }


    /**
     * Settings.Global.getInt without a default throws when the setting is missing; that case is
     * recorded and reported as false. Only the value 1 counts as enabled.
     */
    private fun isAdbEnabled(context: Context): Boolean {
        var adbEnabled = false

        try {
            adbEnabled = Settings.Global.getInt(
                context.contentResolver,
                decryptString("")
            ) == 1
        } catch (e: Exception) {
            recordError(decryptString(""), e)
        }

        return adbEnabled
    }

     /**
      * Entries are joined with a separator string, and a failure anywhere is recorded while the
      * fallback string is returned instead.
      */
     fun getRunningTasks(context: Context): String {

        return runCatching {
            val runningTaskInfo = ArrayList<String>()
            val manager = context.getSystemService(decryptString("")) as ActivityManager
            // Int.MAX_VALUE removes any cap on how many tasks are requested.
            val tasks = manager.getRunningTasks(Int.MAX_VALUE)
            for (task in tasks) {

                // A null baseActivity still yields an entry, because concatenating a null String?
                // in Kotlin gives the text null, for example null:1.
                runningTaskInfo.add(task.baseActivity?.toShortString() + ":" + task.numRunning)
            }

            // This return and the one in getOrElse leave getRunningTasks itself, since runCatching
            // and getOrElse are inline.
            return TextUtils.join(decryptString(""), runningTaskInfo)
        }.getOrElse {
            recordError(decryptString(""), it)
            return decryptString("") }

    }




    companion object {
        private  val TAG=""
        /**
         * fontScale is the user's text size factor, such as 1.0 by default or a larger value like
         * 1.3 when text is enlarged.
         */
        private   fun getFontScale(context: Context): String {
            return try {
                context.resources.configuration.fontScale.toString()
            } catch (e: Exception) {
                decryptString("")
            }
        }

        private fun isDebuggerAttached(): Boolean {
            return try {
                Debug.isDebuggerConnected()
            } catch (e: Exception) {
                false
            }

        }

        /**
         * Reads the application's own FLAG_DEBUGGABLE bit, so it reflects how this app was built,
         * not a system-wide setting.
         */
        private fun isDebuggable(context: Context): Boolean {
            return try {
                (context.applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Places two booleans between separator strings: first whether the app is debuggable, then
         * whether a debugger is connected at this moment.
         */
        private fun getDebugInfo(context: Context): String {
            return StringBuilder(decryptString(""))
                .append(isDebuggable(context))
                .append(decryptString(""))
                .append(isDebuggerAttached())
                .append(decryptString(""))
                .toString()
        }

        /**
         * Reads the private system font map from Typeface by reflection and concatenates its keys.
         * If the field is missing or access is refused, the exception is logged and the
         * accumulated string is left as it was.
         */
        private fun readTypefaceNames(): String {
            var fonts = decryptString("")
            try {
                val typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                val systemFontMapField = Typeface::class.java.getDeclaredField(decryptString(""))
                systemFontMapField.isAccessible = true
                val fontMap = systemFontMapField.get(typeface) as Map<*, *>
                for ((key) in fontMap.entries) {
                    fonts = fonts + (key as String) + ""
                }
            } catch (e: Exception) {
                ShieldLogger.forTag(TAG).logException(e)
            }

            // drop the trailing separator
            return if (fonts.isNotEmpty()) {
                // Removes the final character only when something has accumulated; otherwise the
                // fallback string is returned.
                fonts.substring(0, fonts.length - 1)
            } else {
                decryptString("")
            }

        }


       /**
        * Returns the first matching name as soon as one is found, so later interfaces are not
        * examined. A null enumeration or any other exception ends the scan without logging, and
        * the fallback is returned.
        */
       private fun getActiveInterfaceName(): String {
            var interfaceName = decryptString("")
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val networkInterface: NetworkInterface = interfaces.nextElement()

                    if (networkInterface.isUp) {
                        interfaceName = networkInterface.name
                    }
                    if (interfaceName.contains(decryptString("")) || interfaceName.contains(decryptString(""))
                        || interfaceName.contains(decryptString(""))
                    ) {
                        return interfaceName
                    }

                }

            } catch (e: Exception) {
                // interface lookup is best effort
            }

            return decryptString("")
        }

      /**
       * A system property is tried first; only when it is unset is the WebView default user agent
       * built from the instance's context.
       */
      private  fun getUserAgent(instance:ContextDeviceInfo): String {
            val userAgent = System.getProperty(decryptString(""))
            return userAgent ?: WebSettings.getDefaultUserAgent(instance.context)

        }


       /**
        * getRawOffset excludes daylight saving, and converting to hours truncates toward zero: for
        * example 19800000 ms, which is plus 5:30, gives 5, and -12600000 ms, which is minus 3:30,
        * gives -3.
        */
       private fun getTimezoneOffsetHours(): String {
            val rawOffset = GregorianCalendar().timeZone.rawOffset
            return TimeUnit.HOURS.convert(
                rawOffset.toLong(),
                TimeUnit.MILLISECONDS
            ).toString()
        }

        /**
         * Display and resource queries run on the main thread through withContext, and the caller
         * suspends until the block finishes.
         */
        private suspend fun getDisplayInfo(instance: ContextDeviceInfo): String {

            return withContext(Dispatchers.Main) {
                try {
                    val wm = ShieldUtils.getService(instance.context, "window")
                    val display: Display = (wm as WindowManager).defaultDisplay
                    val metrics = DisplayMetrics()
                    // getRealMetrics, available from API 17, includes the areas taken by system
                    // bars, while getMetrics reports only the area available to the app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        display.getRealMetrics(metrics)
                    } else {
                        display.getMetrics(metrics)
                    }

                   // LocationRequestConfig serves only as a holder here: priority takes width
                   // pixels, minDistance height pixels, intervalMs densityDpi, threshold xdpi and
                   // maxRetries ydpi.
                   val displayInfo = LocationRequestConfig(
                       priority = metrics.widthPixels,
                       minDistance = metrics.heightPixels,
                       intervalMs = metrics.densityDpi,
                        threshold = metrics.xdpi,
                        maxRetries = metrics.ydpi
                    )

                   val orientation = instance.context.resources.configuration.orientation

                    // physical size in inches along each axis, combined into the diagonal
                    val widthInches = displayInfo.priority.toDouble() / displayInfo.threshold
                    val heightInches = displayInfo.minDistance.toDouble() / displayInfo.maxRetries
                    // For example 1080 px at 400 xdpi is 2.7 in and 2340 px at 400 ydpi is 5.85
                    // in, giving a diagonal of about 6.44 in; the result string is width, height,
                    // diagonal and densityDpi joined by pipes.
                    val diagonal = sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))

                    "" + displayInfo.priority + '|' +
                            displayInfo.minDistance + '|' +
                            diagonal + '|' +
                            displayInfo.intervalMs
                } catch (e: Exception) {
                    // On failure the error is logged and recorded, and this entry becomes an empty
                    // string.
                    ShieldLogger.getDefault().logVerbose("display = error + " + e)
                    instance.recordError("", e)
                    ""
                }

            }
        }

        // each character is XOR-ed with a fixed key and its position
        @JvmStatic
        fun decryptString( data: String):String {
            val sb = StringBuilder()
            var i = 0
            while (i < data.length) {
                // The position term wraps at 65535, and toChar keeps the low 16 bits. Because XOR
                // undoes itself, running the function twice on a string returns the original
                // input.
                sb.append((data[i].code xor 0x5c2d xor (i % 65535)).toChar())
                i++
            }
           return  sb.toString()
        }

    }
}
