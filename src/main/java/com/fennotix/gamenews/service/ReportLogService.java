/*
 * On each intent, when the network is connected, counts crash log files and, if there are any,
 * sends them by mail through Communication, then logs both counts. Without a network it does
 * nothing.
 */
package com.fennotix.gamenews.service;

import android.app.IntentService;
import android.content.Intent;

import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.gamenews.protocol.Communication;

import java.text.MessageFormat;

public class ReportLogService extends IntentService {

	public static final String TAG = ReportLogService.class.getSimpleName();

	public ReportLogService() {
		super(TAG);
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public ReportLogService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		process();
	}

	private void process() {

		if (NetUtil.isNetworkConnected()) {
			int logFileCount = Communication.getCrashLogFileCount();
			int sentCount = 0;
			// When no files exist the send is skipped and sentCount stays 0, which logs
			// "logFileCount: 0, sentCount: 0".
			if (logFileCount > 0) {
				sentCount = Communication.sendCrashLogWithMail();
			}
			String strFormat = "logFileCount: {0}, sentCount: {1}";
			// MessageFormat applies locale number formatting, so a count of 1200 may print as
			// "1,200".
			String strInfo = MessageFormat.format(strFormat,
					logFileCount, sentCount);
			LOG.d(TAG, strInfo);
		}
	}
}
