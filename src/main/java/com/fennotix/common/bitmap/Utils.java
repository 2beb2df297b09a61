package com.fennotix.common.bitmap;

import android.os.Build;

/**
 * Platform checks of the bitmap code.
 */
public class Utils {

    private Utils() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
