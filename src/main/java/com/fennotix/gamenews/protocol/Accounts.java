/*
 * Keeps the QQ login session in the app's shared preferences: the openid, the access token, and an
 * absolute expiry time in milliseconds stored under the expires_in key. The saveQQLoginInfo
 * methods turn a relative lifetime into that absolute time. The getters and isQQAuthValid compare
 * it with the current clock.
 */
package com.fennotix.gamenews.protocol;

import android.content.SharedPreferences;

import com.fennotix.gamenews.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts {
	public final static String TAG = Accounts.class.getSimpleName();
	public final static String QQ_OPENID_FLAG = "openid";
	public final static String QQ_ACCESS_TOKEN_FLAG = "access_token";
	public final static String QQ_EXPIRES_IN_FLAG = "expires_in";
	
	public static String getQQOpenid() {
		return MyApp.getPrefs().getString(QQ_OPENID_FLAG, null);
	}
	
	public static String getQQAccessToken() {
		return MyApp.getPrefs().getString(QQ_ACCESS_TOKEN_FLAG, null);
	}
	
	/**
	 * Returns the whole seconds left before expiry, truncated. For example, 90,500 ms left gives
	 * "90", while 500 ms left gives 0 and so null. A missing key reads as 0, which is already
	 * past, so it also gives null.
	 */
	public static String getQQExpiresIn() {
		long expireTime = MyApp.getPrefs().getLong(QQ_EXPIRES_IN_FLAG, 0);
		long validSeconds = (expireTime - System.currentTimeMillis()) / 1000;
		if (validSeconds > 0) {
			return Long.toString(validSeconds);
		}
		return null;
	}
	
	/**
	 * Needs all three keys present and the stored expiry still in the future. A stored expiry of 0
	 * or an earlier time yields false.
	 */
	public static boolean isQQAuthValid() {
		SharedPreferences prefs = MyApp.getPrefs();
		return prefs.contains(QQ_OPENID_FLAG)
				&& prefs.contains(QQ_ACCESS_TOKEN_FLAG)
				&& prefs.contains(QQ_EXPIRES_IN_FLAG)
				&& System.currentTimeMillis() < prefs.getLong(QQ_EXPIRES_IN_FLAG, Long.MIN_VALUE);
	}

	public static void saveQQLoginInfo(JSONObject jsonObj) throws JSONException {
		String openid = jsonObj.getString("openid");
		String accessToken = jsonObj.getString("access_token");
		// expires_in arrives in seconds. A value of 7200 becomes now + 7,200,000 ms. Both
		// getString calls and getLong throw before anything is written, so a response missing any
		// field saves nothing.
		long expireTime = jsonObj.getLong("expires_in") * 1000 + System.currentTimeMillis();
		saveQQLoginInfo(openid, accessToken, expireTime);
	}
	
	public static void saveQQLoginInfo(String openid, String accessToken,
			long expireTime) {
		final SharedPreferences prefs = MyApp.getPrefs();

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(QQ_OPENID_FLAG, openid);
		edit.putString(QQ_ACCESS_TOKEN_FLAG, accessToken);
		edit.putLong(QQ_EXPIRES_IN_FLAG, expireTime);
		edit.commit();
	}

	/**
	 * Rewrites only the expiry and leaves the openid and token as they are.
	 */
	public static void saveQQLoginInfo(long expireTime) {
		final SharedPreferences prefs = MyApp.getPrefs();

		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(QQ_EXPIRES_IN_FLAG, expireTime);
		edit.commit();
	}
}
