// Stand-in for the Play Store's install referrer service (the device's part, not rebuilt): it answers
// the install referrer library through the binder interface that the library's AAR carries, with the
// referrer and times that the runner's script gives.
package com.zalmevio.runner;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    public static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    public static final String PACKAGE = "com.android.vending";
    public static final String CLASS = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";

    private final String referrer;
    private final long clickSeconds;
    private final long installBeginSeconds;

    public PlayStoreReferrerService(String referrer, long clickSeconds, long installBeginSeconds) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installBeginSeconds = installBeginSeconds;
    }

    /** getInstallReferrer: the request names the asking package; the answer is its referrer. */
    @Override
    public Bundle c(Bundle request) {
        Bundle response = new Bundle();
        response.putString("install_referrer", referrer);
        response.putLong("referrer_click_timestamp_seconds", clickSeconds);
        response.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        return response;
    }
}
