/*
 * Gathers device identifiers, the app version code and memory figures, and reports them to the AIR
 * side as one UTILS event with action GET_INFO. A call starts a background task that fetches the
 * advertising ID. When the task finishes, it stores the ID and the limit-ad-tracking flag in this
 * instance's fields. It then posts a runnable to the UI thread, which reads the other values
 * through the private helpers and dispatches the JSON. The call itself returns null at once, so
 * the result arrives only as that event.
 */
package com.zalmevio.air.android.utils.functions;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.utils.AndroidUtilsExtension;
import com.zalmevio.air.android.utils.actions.AndroidUtilsActions;
import com.zalmevio.air.android.utils.events.AndroidUtilsEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

public class GetInfoFunction implements FREFunction {
    private static final String TAG = "AndroidUtils";

    /**
     * Kept on the instance, so a later call whose ad-ID lookup fails reports the flag left by an
     * earlier successful call, or false if none succeeded.
     */
    boolean isLimitAdTrackingEnabled = false;
    /**
     * Starts as "undefined" and is overwritten with the task's result, which is the text "null"
     * when the lookup throws.
     */
    String GAID = "undefined";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "GetInfoFunction call");

        // Called with this call's context before the task starts and before the helpers read
        // AndroidUtilsExtension's shared contexts.
        AndroidUtilsExtension.updateContext(freContext);

        new GetGAIDTask().execute();

        return null;
    }

    /**
     * Returns "0" if the lookup throws. getDeviceId may also return null, and org.json drops a key
     * put with null, so "imei" is then absent from the data. Unlike the other helpers, it reaches
     * the telephony service through the extension's activity.
     */
    private String getImei()
    {
        String imei = "0";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AndroidUtilsExtension.extensionContext.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.e(TAG, "GetInfoFunction - getImei thrown exception: " + e.getMessage());
        }
        return imei;
    }

    private String getAndroidId()
    {
        String androidId = "0";
        try {
            androidId = Settings.Secure.getString(AndroidUtilsExtension.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "GetInfoFunction - getAndroidId thrown exception: " + e.getMessage());
        }
        return androidId;
    }

    private String getSerial()
    {
        String serial = "0";

        try {
            // Build.getSerial() exists only from API 26 (O) and requires READ_PHONE_STATE, so it
            // is used only when both hold; otherwise the deprecated Build.SERIAL field is read.
            // Any exception leaves "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(AndroidUtilsExtension.appContext,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            Log.e(TAG, "GetInfoFunction - getSerial thrown exception: " + e.getMessage());
        }

        return serial;
    }

    /**
     * Returns null when the package lookup throws; callers dereference the result inside their own
     * try blocks.
     */
    private PackageInfo getPackageInfo()
    {
        PackageInfo pInfo = null;

        try {
            pInfo = AndroidUtilsExtension.appContext.getPackageManager().getPackageInfo(AndroidUtilsExtension.appContext.getPackageName(), 0);
        } catch (Exception e) {
            Log.e(TAG, "GetInfoFunction - getPackageInfo thrown exception: " + e.getMessage());
        }

        return pInfo;
    }

    private String getAppVersionCode()
    {
        // Stays null when getPackageInfo returned null, since the dereference throws and is
        // caught; the null then drops "appVersionCode" from the JSON.
        String versionCode = null;

        try {
            versionCode = String.valueOf(getPackageInfo().versionCode);
        } catch (Exception e) {
            Log.e(TAG, "GetInfoFunction - getAppVersionCode thrown exception: " + e.getMessage());
        }

        return versionCode;
    }

    private String getAppVersionName()
    {
        String versionName = null;
        try {
            versionName = String.valueOf(getPackageInfo().versionName);
        } catch (Exception e) {
            Log.e(TAG, "GetInfoFunction - getAppVersionName thrown exception: " + e.getMessage());
        }

        return versionName;
    }

    /**
     * Builds {"system","app","nativeHeap"} from ActivityManager.MemoryInfo, the Java Runtime and
     * the Debug native-heap counters, all in bytes. The three parts are attached only at the end,
     * so an exception anywhere returns an empty object.
     */
    private JSONObject getMemoryInfo() {
        JSONObject memory = new JSONObject();

        try {
            ActivityManager am = (ActivityManager) AndroidUtilsExtension.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            // "used" is derived: with totalMem 4000000000 and availMem 1500000000 it is
            // 2500000000.
            JSONObject system = new JSONObject()
                    .put("total", mi.totalMem)
                    .put("available", mi.availMem)
                    .put("used", mi.totalMem - mi.availMem)
                    .put("threshold", mi.threshold)
                    .put("lowMemory", mi.lowMemory);

            Runtime runtime = Runtime.getRuntime();
            long maxMemory = runtime.maxMemory();
            long totalMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();

            // "used" is totalMemory minus freeMemory, e.g. 64 MB minus 20 MB gives 44 MB; "max" is
            // the ceiling the heap may grow to.
            JSONObject app = new JSONObject()
                    .put("max", maxMemory)
                    .put("total", totalMemory)
                    .put("used", totalMemory - freeMemory)
                    .put("free", freeMemory);

            long nativeHeapSize = Debug.getNativeHeapSize();
            long nativeHeapAllocated = Debug.getNativeHeapAllocatedSize();
            long nativeHeapFree = Debug.getNativeHeapFreeSize();

            JSONObject nativeHeap = new JSONObject()
                    .put("size", nativeHeapSize)
                    .put("allocated", nativeHeapAllocated)
                    .put("free", nativeHeapFree);

            memory.put("system", system)
                    .put("app", app)
                    .put("nativeHeap", nativeHeap);

        } catch (Exception e) {
            Log.e(TAG, "GetInfoFunction - getMemoryInfo thrown exception: " + e.getMessage());
        }

        return memory;
    }

    /**
     * Runs the advertising-ID lookup off the main thread, since
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on it.
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {

        /**
         * Set only when the lookup succeeds; onPostExecute checks it before updating the
         * limit-ad-tracking flag.
         */
        private AdvertisingIdClient.Info adInfo = null;

        protected String doInBackground(String... params) {

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AndroidUtilsExtension.appContext);
                return adInfo.getId();

            } catch (Exception ex) {
                Log.e(TAG, "GetInfoFunction - GetGAIDTask thrown exception: " + ex.getMessage());
                // Returns a string rather than a Java null, so "adid" is still present in the
                // event, holding "null".
                return "null";
            }
        }

        protected void onPostExecute(String GAID) {

            // The parameter shadows the field, hence the qualified assignment.
            GetInfoFunction.this.GAID = GAID;

            if(adInfo != null)
            {
                isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            }

            Log.v(TAG, "GetInfoFunction - onPostExecute[GAID]: " + GetInfoFunction.this.GAID);

            // adId inside this runnable is the onPostExecute parameter, the same value just stored
            // in the field.
            AndroidUtilsExtension.extensionContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String serial = getSerial();
                    String androidId = getAndroidId();
                    String imei = getImei();
                    String adId = GAID;
                    String versionCode = getAppVersionCode();
                    JSONObject memory = getMemoryInfo();

                    try {
                        AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, new JSONObject()
                                .put("action", AndroidUtilsActions.GET_INFO)
                                .put("success", true)
                                .put("data", new JSONObject()
                                        .put("serial", serial)
                                        .put("androidId", androidId)
                                        .put("imei", imei)
                                        .put("adid", adId)
                                        .put("appVersionCode", versionCode)
                                        .put("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled)
                                        .put("memory", memory)
                                ).toString());
                    } catch (Exception e) {
                        Log.e(TAG, "GetInfoFunction thrown exception: " + e.getMessage());
                        // Reached if building or dispatching the success JSON threw. The failure
                        // text is built by hand, and String.valueOf turns a null message into
                        // "null" before quote escapes it.
                        AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, "{\"action\":\"" + AndroidUtilsActions.GET_INFO + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
                    }
                }
            });
        }
    }
}
