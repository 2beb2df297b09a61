/*
 * Passes a BrowserFragment's WebView download requests to FileDownloaderUtil, sending the page's
 * user agent as a header. A request is handled only while the fragment still returns an activity
 * and the user agent is not empty. After starting the download, the host activity may be finished,
 * depending on the fragment's attached and history state.
 */
package com.fennotix.gamenews;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.fennotix.common.util.FileDownloaderUtil;
import com.fennotix.common.util.LOG;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicHeader;

class BrowserDownloadListener implements DownloadListener {
	
	final BrowserFragment fragment;
	public static final String TAG = BrowserDownloadListener.class.getSimpleName();
	
	BrowserDownloadListener(BrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		FragmentActivity fragmentActivity = null;
		try {
			fragmentActivity = fragment.getActivity();
		} catch (Exception e) {
			// Any exception while reading the activity is logged and the request is dropped.
			LOG.e(TAG, e);
			return;
		}
		if (null != fragmentActivity) {
			// With an empty user agent, no download starts and the activity stays open.
			if (!TextUtils.isEmpty(userAgent)) {
				List<BasicHeader> headers = new ArrayList<BasicHeader>();
				headers.add(new BasicHeader("User-Agent", userAgent));
				FileDownloaderUtil.executeDownloader(url, null, fragmentActivity, false, mimetype,
						headers);
				// close the host activity when the page only triggered a download
				if (BrowserFragment.isAttached(fragment) && !fragment.hasHistory
						&& !fragmentActivity.isFinishing()) {
					fragmentActivity.finish();
				}
			}
		}
	}
}
