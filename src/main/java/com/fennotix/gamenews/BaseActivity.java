/*
 * Base activity that adds each instance to MyApp's activity list in onCreate and removes it in
 * onDestroy. It also owns an UpgradeDownloadCompleteReceiver. Each onResume compares MyApp's
 * latest known version code with the installed one. Only when a newer version exists does it give
 * the stored download id to the receiver and register it, and onPause unregisters it under the
 * same flag. It also declares shared message codes, status values and intent keys.
 */
package com.fennotix.gamenews;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fennotix.common.base.UpgradeDownloadCompleteReceiver;
import com.fennotix.common.util.LOG;

public class BaseActivity extends FragmentActivity {

	public static final int MSG_GLOBAL_GET_NEWS_LIST = 10023;
	public static final int MSG_GLOBAL_GET_CATEGORY_LIST = 10022;
	public static final int MSG_GLOBAL_REPORT_INFO_TO_SERVER = 10021;
	public static final int MSG_GLOBAL_LOAD_NEWS_ITEM = 10010;
	public static final int MSG_GLOBAL_UPDATE_NEWS_ITEM = 10009;
	public static final int MSG_GLOBAL_SAVE_IMAGE_INFO = 10008;
	public static final int MSG_GLOBAL_LOAD_IMAGE_INFO = 10007;
	public static final int MSG_GLOBAL_SAVE_NEWS_CONTENT = 10006;
	public static final int MSG_GLOBAL_LOAD_NEWS_CONTENT = 10005;
	public static final int MSG_GLOBAL_SAVE_NEWS_LIST = 10004;
	public static final int MSG_GLOBAL_LOAD_NEWS_LIST = 10003;
	public static final int MSG_GLOBAL_SAVE_CATEGORY_LIST = 10002;
	public static final int MSG_GLOBAL_LOAD_CATEGORY_LIST = 10001;
	public static final int MSG_GLOBAL_DOWNLOAD_NEWS_CONTENT = 10025;
	public static final int MSG_GLOBAL_DOWNLOAD_NEWS_IMAGE = 10024;
	public static final int MSG_GLOBAL_UPGRADE = 10026;
	public static final int MSG_LOGIN_FEEDBACK = 10027;

	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 0;

	public static final int INDEX_INVALID = -1;

	public static final String DOWNLOAD_ID_FLAG = "downloadid";
	public static final String LATEST_VER_CODE_FLAG = "latestvercode";

	public static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Recomputed on every resume. Changing it through setExistNewerVer changes whether onPause
	 * unregisters and whether registerUpgradeReceiver registers.
	 */
	private boolean isExistNewerVer;

	private UpgradeDownloadCompleteReceiver upgradeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getActivityList().add(this);
		// Created for each activity; registration happens only in onResume.
		upgradeReceiver = new UpgradeDownloadCompleteReceiver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApp.getActivityList().remove(this);
	}

	public void exit() {
		MyApp.exit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same condition as registerUpgradeReceiver, so an unregister follows a register
		// made during this resume.
		if (isExistNewerVer && null != upgradeReceiver) {
			upgradeReceiver.unregisterReceiver();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		int latestVerCode = MyApp.getLatestVersionCode();
		long downloadId = MyApp.getVersionDownloadId();
		// Stays 0 if the package lookup fails, and any positive latest code then counts as newer.
		int currVerCode = 0;
		try {
			currVerCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e(TAG, e);
		}
		// Example: latest 12 against installed 10 flags a newer version; 10 against 10 does not.
		if (latestVerCode > currVerCode) {
			isExistNewerVer = true;
		} else {
			isExistNewerVer = false;
		}
		registerUpgradeReceiver(downloadId);
	}

	public boolean isExistNewerVer() {
		return isExistNewerVer;
	}

	public void setExistNewerVer(boolean isExistNewerVer) {
		this.isExistNewerVer = isExistNewerVer;
	}

	/**
	 * Callable again with a new download id. It does nothing unless a newer version is flagged.
	 */
	public void registerUpgradeReceiver(long downloadId) {
		if (isExistNewerVer && null != upgradeReceiver) {
			upgradeReceiver.setDownloadId(downloadId);
			upgradeReceiver.registerReceiver();
		}
	}
}
