/*
 * Stand-in for the Baidu push SDK (not rebuilt here): only the members the app calls. It keeps
 * what it was told (start requests, notification builders, tags) and sends nothing by
 * itself; a run or a test plays the push service by sending its broadcasts.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.SparseArray;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

    private static int startWorkCount;
    private static String apiKey;
    private static final SparseArray<CustomPushNotificationBuilder> builders =
            new SparseArray<CustomPushNotificationBuilder>();
    private static final Set<String> tags = new LinkedHashSet<String>();

    private PushManager() {
    }

    public static synchronized void startWork(Context context, int loginType, String key) {
        startWorkCount++;
        apiKey = key;
    }

    /**
     * Location-based pushes are not played here.
     */
    public static void enableLbs(Context context) {
    }

    public static synchronized void setNotificationBuilder(Context context, int id,
            CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    public static synchronized void setTags(Context context, List<String> tagList) {
        tags.addAll(tagList);
    }

    public static synchronized void delTags(Context context, List<String> tagList) {
        tags.removeAll(tagList);
    }

    public static synchronized int getStartWorkCount() {
        return startWorkCount;
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static synchronized CustomPushNotificationBuilder getNotificationBuilder(int id) {
        return builders.get(id);
    }

    public static synchronized Set<String> getTags() {
        return new LinkedHashSet<String>(tags);
    }
}
