package com.velvitix.mzkk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Questions about installed apps.
 */
public class ApkUtil {

    /**
     * True when an app with packageName is installed on the device.
     */
    public static boolean isPlatformInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
