package com.fennotix.gamenews.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fennotix.common.util.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Push helpers: the recorded binding, the manifest's meta-data, and tag lists.
 */
public class Utils {

	public static final String TAG = Utils.class.getSimpleName();

	public static final String PREFS_NAME = "push";
	public static final String BIND_FLAG = "bind_flag";

	private Utils() {}

	/**
	 * True once a successful bind has been recorded by setBind.
	 */
	public static boolean hasBind(Context context) {
		return prefs(context).getBoolean(BIND_FLAG, false);
	}

	public static void setBind(Context context, boolean flag) {
		prefs(context).edit().putBoolean(BIND_FLAG, flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The application meta-data value under metaKey, or null when it is missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e(TAG, e);
			return null;
		}
	}

	/**
	 * Comma-separated tags, trimmed, empty ones left out.
	 */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		if (!TextUtils.isEmpty(originalText)) {
			for (String tag : originalText.split(",")) {
				String trimmed = tag.trim();
				if (trimmed.length() > 0) {
					tags.add(trimmed);
				}
			}
		}
		return tags;
	}
}
