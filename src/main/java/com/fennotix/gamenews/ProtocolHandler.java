/*
 * Runs network requests for the app on whatever looper it is built with. Each request arrives as a
 * message whose what picks the job. Callers pass a WeakReference to their own Handler in obj, and
 * the result goes back to that handler under the same what, with arg1 set to STATUS_SUCCESS or
 * STATUS_FAILED. On Wi-Fi, category and news list results also trigger prefetching of article
 * content and images before the reply is sent.
 */
package com.fennotix.gamenews;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.common.util.NetworkType;
import com.fennotix.gamenews.entity.CategoryItem;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.protocol.Communication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolHandler extends Handler {

	public static final String TAG = ProtocolHandler.class.getSimpleName();

	/**
	 * Set only by the Looper-and-Context constructor; with any other constructor it stays null,
	 * yet the report, network-type and upgrade paths use it.
	 */
	private Context context;

	public ProtocolHandler() {
		super();
	}

	public ProtocolHandler(Callback callback) {
		super(callback);
	}

	public ProtocolHandler(Looper looper) {
		super(looper);
	}

	public ProtocolHandler(Looper looper, Callback callback) {
		super(looper, callback);
	}

	public ProtocolHandler(Looper looper, Context context) {
		super(looper);
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BaseActivity.MSG_GLOBAL_REPORT_INFO_TO_SERVER:
			SharedPreferences pref = MyApp.getPrefs();
			// A uuid is requested only once, when the preferences lack one, and before the report
			// that follows.
			if (!pref.contains("uuid")) {
				String url = "http://v0.news.api.gamenews.example/game_news/uuid/";
				Communication.getUuidFromServer(url);
			}
			String reportUrl = "http://v0.news.api.gamenews.example/game_news/start_report/";
			boolean rtn = Communication.reportInfoToServer(context, reportUrl);
			if (!rtn) {
				LOG.e(TAG, "report info to server failed!");
			}
			break;
		case BaseActivity.MSG_GLOBAL_GET_CATEGORY_LIST:
			// Assumes obj holds a WeakReference to a Handler or is null; a null reference means
			// the result is computed but never delivered.
			WeakReference<Handler> weakCategoryRef = (WeakReference<Handler>) msg.obj;
			boolean categoryRepFlag = false;
			List<CategoryItem> categoryList = null;
			List<CategoryItem> categoryListToDisplay = null;
			try {
				categoryList = Communication.getCategoryList("http://v0.news.api.gamenews.example/game_news/category/");
				// An empty list counts as failure just like an exception, so the caller then gets
				// STATUS_FAILED with no obj.
				if (categoryList != null && !categoryList.isEmpty()) {
					categoryRepFlag = true;
					categoryListToDisplay = new ArrayList<CategoryItem>();
					// Only categories marked for display go to the caller. For example, with 5
					// categories and 3 displayed, the reply holds 3.
					for (CategoryItem tempItem : categoryList) {
						if (tempItem.isDisplay()) {
							categoryListToDisplay.add(tempItem);
						}
					}
				}
			} catch (ClientProtocolException e) {
				LOG.e(TAG, e);
			} catch (JSONException e) {
				LOG.e(TAG, e);
			} catch (SocketTimeoutException e) {
				LOG.e(TAG, e);
			} catch (IOException e) {
				LOG.e(TAG, e);
			}

			Message msgReturn = new Message();
			msgReturn.what = BaseActivity.MSG_GLOBAL_GET_CATEGORY_LIST;
			if (categoryRepFlag) {
				msgReturn.arg1 = BaseActivity.STATUS_SUCCESS;
				msgReturn.obj = categoryListToDisplay;
				
				// 有网又是wifi情况下才更新category对应的新闻和图片
				NetworkType t = NetUtil.getNetworkType(context);
				if (t == NetworkType.NET_WIFI) {
					// Prefetch uses the full unfiltered list, so hidden categories are downloaded
					// too. The reply is sent only after these calls return.
					Communication.downloadSlideNewsListContent(categoryList);
					Communication.downloadSlideNewsListImages(
							weakCategoryRef == null ? null : weakCategoryRef.get(), categoryList);
				}
			} else {
				msgReturn.arg1 = BaseActivity.STATUS_FAILED;
			}
			if (weakCategoryRef != null) {
				Handler handler = weakCategoryRef.get();
				if (handler != null) {
					handler.sendMessage(msgReturn);
				}
			}
			break;
		case BaseActivity.MSG_GLOBAL_GET_NEWS_LIST:
			WeakReference<Handler> weakNewsListRef = (WeakReference<Handler>) msg.obj;
			boolean reportFlag = false;
			// The request packs the category id in arg1, the offset in arg2 and a "timestamp" long
			// in the data bundle. Bundle.getLong gives 0 when that key is absent.
			int categoryId = msg.arg1;
			List<NewsItem> newsList = null;
			try {
				int offset = msg.arg2;
				Bundle bundle = msg.getData();
				long timestamp = bundle.getLong("timestamp");
				newsList = Communication.getNewsList(categoryId, NewsItem.INFO_WITH_DETAIL, timestamp, offset);
				// Success means only that getNewsList returned without throwing; whatever it
				// returned becomes the reply's obj.
				reportFlag = true;
			} catch (JSONException e) {
				LOG.e(TAG, e);
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, e);
			} catch (ClientProtocolException e) {
				LOG.e(TAG, e);
			} catch (IOException e) {
				LOG.e(TAG, e);
			}
			Message msgReturn_ = new Message();
			msgReturn_.what = BaseActivity.MSG_GLOBAL_GET_NEWS_LIST;
			// The category id moves to arg2 in the reply, because arg1 now carries the status; the
			// caller can then match results to the category it asked for.
			msgReturn_.arg2 = categoryId;
			if (reportFlag) {
				msgReturn_.arg1 = BaseActivity.STATUS_SUCCESS;
				msgReturn_.obj = newsList;
				// 有网又是wifi情况下才更新新闻列表的内容和缩略图
				NetworkType t = NetUtil.getNetworkType(context);
				if (t == NetworkType.NET_WIFI) {
					Communication.downloadNewsListContent(newsList);
					// Images are fetched with offset 0 and a false flag, and the caller's handler
					// is passed when it is still reachable.
					Communication.downloadNewsListImages(
							weakNewsListRef == null ? null : weakNewsListRef.get(), newsList, categoryId, 0, false);
				}
			} else {
				msgReturn_.arg1 = BaseActivity.STATUS_FAILED;
			}
			if (weakNewsListRef != null) {
				Handler handler = weakNewsListRef.get();
				if (handler != null) {
					handler.sendMessage(msgReturn_);
				}
			}
			break;
		case BaseActivity.MSG_GLOBAL_UPGRADE:
			WeakReference<Handler> weakUpgradeRef = (WeakReference<Handler>) msg.obj;
			Upgrade upgrade = new Upgrade(context);
			// A message is forwarded only when version info was found; otherwise the caller hears
			// nothing back for this request.
			if (upgrade.getUpgradeVersionInfo()) {
				if (weakUpgradeRef != null) {
					Handler handler = weakUpgradeRef.get();
					if (handler != null) {
						sendUpgradeMsg(handler, upgrade.getNewerVersionInfo());
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the newer-version JSON to the caller under MSG_GLOBAL_UPGRADE and returns whether it
	 * was queued.
	 */
	private boolean sendUpgradeMsg(Handler forwardHandler, JSONObject newerVersionInfo) {
		boolean rst = false;
		Message upmsg = new Message();
		upmsg.what = BaseActivity.MSG_GLOBAL_UPGRADE;
		upmsg.obj = newerVersionInfo;
		rst = forwardHandler.sendMessage(upmsg);
		return rst;
	}

}
