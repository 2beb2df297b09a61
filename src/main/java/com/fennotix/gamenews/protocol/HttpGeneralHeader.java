/*
 * Collects device, screen, network, package and channel details into fields once, when the object
 * is built, and turns them into a map of header names to string values for HTTP requests. The
 * constructor reads shared prefs, build info, display metrics and package info through MyApp's
 * context, so MyApp must be ready before any instance is made. Only uuid and login can change
 * after construction. Each call to getHttpHeaderList builds a fresh map, so a uuid set later shows
 * up in the next map.
 */
package com.fennotix.gamenews.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.common.util.UniqueId;
import com.fennotix.gamenews.MyApp;

import java.util.HashMap;

public class HttpGeneralHeader {
	
	public static final String TAG = HttpGeneralHeader.class.getSimpleName();
    
	private String uuid;
	private String login;
	private String imei;
	private String imsi;
	private String androidId;
	private String os;
	private int os_api;
	private String os_version;
	private String device_model;//devname
	private String resolution;//w*h
	private String display_density;
	private String access;//networktype
	private String _package;
	private int app_id;//vendorid1
	private String app_version;//version
	private int version_code;
	private String channel_parent;
	private String channel_child;
	private String build_code;
	
	public HttpGeneralHeader() {
		// An empty string is stored when prefs hold no "uuid" entry.
		uuid = MyApp.getPrefs().getString("uuid", "");
		login = "contactless";
		
		//系统Api
		Context context = MyApp.getContext();
		imei = UniqueId.getDeviceId(context);
		imsi = UniqueId.getImsiId(context);
		androidId = UniqueId.getAndroidId(context);
		os = "Android";
		// SDK level as an int; it is turned into a string only when the map is built.
		os_api = android.os.Build.VERSION.SDK_INT;
		os_version = android.os.Build.VERSION.RELEASE;
		device_model = android.os.Build.MODEL;
		
		//屏幕显示相关
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// For example, a 1080 by 1920 pixel display gives "1080x1920".
		resolution = Integer.toString(screenWidth) + "x" + Integer.toString(screenHeight);
		int densityDpi = dm.densityDpi;
		// Each densityDpi takes the nearest bucket at or above it, for example 420 gives "xxhdpi";
		// anything above 480 gives "xxxhdpi".
		if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
			display_density = "ldpi";
		} else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			display_density = "mdpi";
		} else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
			display_density = "hdpi";
		} else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
			display_density = "xhdpi";
		} else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
			display_density = "xxhdpi";
		} else {
			display_density = "xxxhdpi";
		}
		
		//网络接入方式
		access = NetUtil.getNetworkTypeName(context);
		
		//应用相关Api
		_package = context.getPackageName();
		app_id = MyApp.getAppId();
		// Both version fields come from the same package lookup. If it throws, app_version stays
		// null and version_code stays 0, and those values go into the map unchanged.
		try {
			app_version = context.getPackageManager().getPackageInfo(_package, 0).versionName;
			version_code = context.getPackageManager().getPackageInfo(_package, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e(TAG, e);
		}
		
		//渠道相关Api
		channel_parent = MyApp.getSupplyId();
		channel_child = MyApp.getChildSupplyId();
		
		//构建版本信息
		build_code = MyApp.getBuildCode();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}
	
	/**
	 * Builds a new map on every call from the current field values. HashMap accepts nulls, so
	 * fields that failed to load appear as null values.
	 */
	public HashMap<String, String> getHttpHeaderList() {
		HashMap<String, String> mapList = new HashMap<String, String>();
		// A null or empty uuid is always sent as "", so the "uuid" entry never holds null.
		if (TextUtils.isEmpty(uuid)) {
			mapList.put("uuid", "");
		} else {
			mapList.put("uuid", uuid);
		}
		mapList.put("login", login);
		
		mapList.put("imei", imei);
		mapList.put("imsi", imsi);
		mapList.put("android-id", androidId);
		mapList.put("os", os);
		mapList.put("os-api", Integer.toString(os_api));
		mapList.put("os-version", os_version);
		mapList.put("device-model", device_model);
		
		mapList.put("resolution", resolution);
		mapList.put("display-density", display_density);
		mapList.put("access", access);
		
		mapList.put("package", _package);
		mapList.put("app-id", Integer.toString(app_id));
		mapList.put("app-version", app_version);
		mapList.put("version-code", Integer.toString(version_code));
		
		mapList.put("supply-id", channel_parent);
		mapList.put("child-supply-id", channel_child);
		
		mapList.put("build-code", build_code);

		return mapList;
	}
	
}
