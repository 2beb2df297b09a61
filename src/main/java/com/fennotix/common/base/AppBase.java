/*
 * Application base that, on startup, stores itself as a process-wide static Context, creates an
 * empty activity list and installs the crash handler. The static helpers read that shared state,
 * so they rely on onCreate having run first.
 */
package com.fennotix.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

/**
 * @Title: AppBase
 * @Description: APPLICATION基类, <br>
 *               所有APPLICATION继承此类
 */
public class AppBase extends Application {
    @SuppressWarnings("unused")
    public final static String TAG = AppBase.class.getSimpleName();
    public static Context context;
    private static ArrayList<Activity> activityList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the crash handler starts and before any static helper, such as isDebug, reads
        // context.
        AppBase.setContext(this);
        activityList = new ArrayList<>();

        //系统异常捕捉
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context aContext) {
        context = aContext;
    }

    public static ArrayList<Activity> getActivityList() {
        return activityList;
    }

    public static boolean isDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 退出应用程序
     */
    public static void exit() {
        // The list is null until onCreate runs, and only activities that were added to the list
        // returned by getActivityList get finished.
        if (activityList != null) {
            for (Activity act : activityList) {
                act.finish();
            }
        }
    }

}
