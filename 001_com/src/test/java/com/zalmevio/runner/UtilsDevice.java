package com.zalmevio.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Device acts that the Utils extension's jobs wait for: runner commands click, referrer, feature. */
public class UtilsDevice {
    /** click positive|negative|neutral: the user taps that button of the dialog on screen. */
    public static void clickDialogButton(String which) {
        int button = which.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : which.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** referrer URL CLICK_SECONDS INSTALL_SECONDS: the Play Store, its referrer service answering these. */
    public static void installReferrerService(String[] words) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(PlayStoreReferrerService.PACKAGE, PlayStoreReferrerService.CLASS);
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.versionCode = 80837300;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(info);
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(PlayStoreReferrerService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreReferrerService.ACTION).setComponent(component), component,
                new PlayStoreReferrerService(words[1], Long.parseLong(words[2]), Long.parseLong(words[3])));
    }

    /** feature NAME: the device reports that system feature. */
    public static void addSystemFeature(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(name, true);
    }
}
