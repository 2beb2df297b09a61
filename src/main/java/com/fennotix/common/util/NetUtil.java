/*
 * Reads the device's connection state through ConnectivityManager and WifiManager, builds query
 * strings, and fetches text or JSON over HTTP. getNetworkType folds the active network into none,
 * wifi or phone, and getNetworkTypeName maps that to a short label. The HTTP readers delegate to
 * HttpRequestUtil and turn any IOException into a logged null, so callers check for null instead
 * of catching.
 */
package com.fennotix.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.fennotix.common.base.AppBase;
import com.fennotix.common.base.HttpRequestUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network state and plain HTTP reads.
 */
public class NetUtil {

    public static final String TAG = NetUtil.class.getSimpleName();

    private NetUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        // Uses the app-wide context from AppBase, so this variant needs no Context argument.
        NetworkInfo info = getActiveNetworkInfo(AppBase.getContext());
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NET_NONE;
        }
        // Any connected network that is not wifi counts as phone, whatever its actual type.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.NET_WIFI
                : NetworkType.NET_PHONE;
    }

    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
        case NET_WIFI:
            return "wifi";
        case NET_PHONE:
            return "mobile";
        default:
            return "none";
        }
    }

    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getHostName(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * base?k1=v1&k2=v2, keys in sorted order and values URL-encoded.
     */
    public static String combineHttpBaseUrlAndParas(String baseUrl, Map<String, String> paras) {
        StringBuilder builder = new StringBuilder(baseUrl);
        // When baseUrl already has a query, it is extended with & instead of gaining a second ?.
        char separator = baseUrl.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(paras).entrySet()) {
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * The body of a GET of url, or null when the request fails.
     */
    public static String getHtmlStringFromUrl(String url) {
        try {
            return new HttpRequestUtil(url).getString();
        } catch (IOException e) {
            LOG.e(TAG, e);
            return null;
        }
    }

    /**
     * The body of a GET of url as a JSON object, or null when the request fails.
     */
    public static JSONObject getHttpJsonObjFromUrl(String url) throws JSONException {
        String body = getHtmlStringFromUrl(url);
        // A failed request gives null, while a body that is not valid JSON throws JSONException.
        return body == null ? null : new JSONObject(body);
    }
}
