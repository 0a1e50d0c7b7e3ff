package com.zalmevio.air.android.attest.functions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Checks the running app against what the AIR side expects of it: its package name is the AIR
 * package name, and it requests INTERNET and READ_EXTERNAL_STORAGE exactly as the two flags say.
 */
public class AndroidAttestStatics {

    private static final String TAG = "AndroidAttestStatics";

    /**
     * Returns {"passed":…,"checks":{"packageName":…,"internetPermission":…,
     * "readExternalStoragePermission":…}}, passed only when every check holds.
     */
    public static String attest(Context context, boolean hasInternetPermission, boolean hasReadExternalStoragePermission, String airPackageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> requested = info.requestedPermissions == null ? List.of() : Arrays.asList(info.requestedPermissions);

            JSONObject checks = new JSONObject()
                    .put("packageName", context.getPackageName().equals(airPackageName))
                    .put("internetPermission", requested.contains(Manifest.permission.INTERNET) == hasInternetPermission)
                    .put("readExternalStoragePermission", requested.contains(Manifest.permission.READ_EXTERNAL_STORAGE) == hasReadExternalStoragePermission);

            boolean passed = checks.getBoolean("packageName") && checks.getBoolean("internetPermission")
                    && checks.getBoolean("readExternalStoragePermission");

            return new JSONObject().put("passed", passed).put("checks", checks).toString();
        } catch (Exception e) {
            Log.e(TAG, "attest failed", e);
            return "{\"passed\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
    }
}
