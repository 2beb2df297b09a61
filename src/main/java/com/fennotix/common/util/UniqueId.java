/*
 * Reads the telephony device id, the subscriber id and ANDROID_ID, and turns any null into an
 * empty string so callers never see null.
 */
package com.fennotix.common.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's identifiers for the request headers; an identifier the system withholds is "".
 */
public class UniqueId {

    private UniqueId() {
    }

    public static String getDeviceId(Context context) {
        // The system may refuse this read, for example with a SecurityException when the phone
        // permission is missing; any RuntimeException yields an empty string.
        try {
            return emptyIfNull(telephony(context).getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImsiId(Context context) {
        try {
            return emptyIfNull(telephony(context).getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return emptyIfNull(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
