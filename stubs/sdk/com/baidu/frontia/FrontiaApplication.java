/*
 * Stand-in for the Baidu Frontia SDK (not rebuilt here): only the member the app calls. It
 * records that the app initialised it.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    private static boolean initialized;

    public static void initFrontiaApplication(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
