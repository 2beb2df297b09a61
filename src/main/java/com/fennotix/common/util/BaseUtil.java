/*
 * Small helpers for the running platform and the app's own package: an API-level check against
 * KitKat and the installed versionCode.
 */
package com.fennotix.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Platform and package facts.
 */
public class BaseUtil {

    public static final String TAG = BaseUtil.class.getSimpleName();

    private BaseUtil() {
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The app's versionCode, or 0 when the package is not found.
     */
    public static int getVerCode(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo, which already carries versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(TAG, e);
            return 0;
        }
    }
}
