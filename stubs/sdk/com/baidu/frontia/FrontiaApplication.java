/*
 * Stand-in for the Baidu Frontia SDK (not rebuilt here): only the member the app calls, which has
 * nothing to set up here.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    public static void initFrontiaApplication(Context context) {
    }
}
