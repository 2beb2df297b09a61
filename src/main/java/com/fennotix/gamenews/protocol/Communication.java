/*
 * Wraps the game-news server API and crash-log mailing as static helpers. Fetch methods build a
 * URL from the base constants and a query map, attach the shared header map, read the reply
 * through HttpRequestUtil, and hand the JSON to the entity parsers, letting network and JSON
 * errors propagate. The report, feedback, uuid and comment methods catch those errors instead and
 * signal failure by returning false or only logging. Download methods do no network work here;
 * they queue Messages on MyApp's detail handler. Crash logs come from CrashHandler's directory,
 * and each file is deleted only after it has been sent.
 */
package com.fennotix.gamenews.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.tauth.Tencent;
import com.fennotix.common.base.CrashHandler;
import com.fennotix.common.base.HttpRequestUtil;
import com.fennotix.common.util.EmailUtil;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.MailUtil;
import com.fennotix.common.util.NetUtil;
import com.fennotix.common.util.StrDecEx;
import com.fennotix.common.util.ToolUtil;
import com.fennotix.gamenews.BaseActivity;
import com.fennotix.gamenews.MyApp;
import com.fennotix.gamenews.R;
import com.fennotix.gamenews.entity.CategoryItem;
import com.fennotix.gamenews.entity.CommentItem;
import com.fennotix.gamenews.entity.ImageInfo;
import com.fennotix.gamenews.entity.NewsItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.mail.SendFailedException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class Communication {
	public final static String TAG = Communication.class.getSimpleName();
	
	/**
	 * Upper bound on how many crash files one sendCrashLogWithMail call mails.
	 */
	public final static int MAX_SEND_CRASH_LOG_COUNT = 10;
	
	/**
	 * Return codes of the crash-log senders. sendCrashLogWithMail returns a count that starts from
	 * STATUS_FAILED, so 1 there means one file sent.
	 */
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_NO_FILE = -1;
	
	public final static String URL_OLD_SRC = "http://mobile.example/news";
	public final static String URL_NEW_SRC = "http://v0.news.api.example/game_news";
	
	/**
	 * The {0} placeholders are filled through MessageFormat.format with an id already turned into
	 * a String.
	 */
	public static final String URL_NEWS_RELATED_INFO_FORMAT = 
			URL_NEW_SRC + "/article_info/{0}/";
	public static final String URL_NEWSITEM_FORMAT = 
			URL_NEW_SRC + "/article/push/{0}/";
	public static final String URL_CONTENT_FORMAT = 
			URL_NEW_SRC + "/article/{0}/";
	/**
	 * Same path as URL_SEND_COMMENT. getCommentList reads from it with query parameters, while
	 * sendCommentToServer sends a post body to it.
	 */
	public static final String URL_LATEST_COMMENT =
			URL_NEW_SRC + "/comment/";
	public static final String URL_CATEGORY_LIST =
			URL_NEW_SRC + "/category/";
	public static final String URL_SPECIFY_CATEGORY_BASE =
			URL_NEW_SRC + "/article/";
	public static final String URL_GET_UUID =
			URL_NEW_SRC + "/uuid/";
	public static final String URL_VOTE =
			URL_NEW_SRC + "/vote/";
	public static final String URL_COMMENT_VOTE =
			URL_NEW_SRC + "/comment/vote/";
	
	public static final String URL_REPORT =
			URL_NEW_SRC + "/start_report/";
	
	public static final String URL_HOT_COMMENT =
			URL_NEW_SRC + "/comment/hot/";
	
	public static final String URL_FEEDBACK =
			URL_NEW_SRC + "/feedback/";
	
	public static final String URL_REGISTER = 
			URL_NEW_SRC + "/auth/register/";
	public static final String URL_SEND_COMMENT =
			URL_NEW_SRC + "/comment/";

	/**
	 * Throws only when the reply says success and reports a total_number of zero or less. A reply
	 * whose message is not "success" is returned unchanged. A reply without a message key throws
	 * JSONException.
	 */
	protected static JSONObject getRecommendNewsJsonObjs(String strUrl) 
			throws JSONException,NewsListJsonObjsException {
		String htmlContent = NetUtil.getHtmlStringFromUrl(strUrl);

		JSONObject jsonObj = new JSONObject(htmlContent);
		
		if (jsonObj != null && jsonObj.getString("message").equals("success")) {
			int totalNumber = jsonObj.getInt("total_number");
			String strInfo = "Recommend news list totalNumber: " + totalNumber;
			LOG.i(TAG, strInfo);
			
			if (totalNumber <= 0) {
				throw new NewsListJsonObjsException(strInfo);
			}
		}
		
		return jsonObj;
	}

	/**
	 * Marks a recommend-news reply that reports no items.
	 */
	public static class NewsListJsonObjsException extends Exception {
		private static final long serialVersionUID = 1000581306016578949L;

		public NewsListJsonObjsException(String detailMessage) {
	        super(detailMessage);
	    }
	}

	/**
	 * Builds a fresh header map on each call, so callers may add to it without affecting others.
	 */
	public static HashMap<String, String> getHttpHeaderParas() {
		HttpGeneralHeader headers = new HttpGeneralHeader();
		return headers.getHttpHeaderList();
	}
	
	/**
	 * Pairs a random seed with the SHA-1 of the seed followed by a fixed salt. Both travel as
	 * strings in the uuid request body.
	 */
	public static HashMap<String, String> getToGetUuidSecureParas() {
		final String HASH_STRING = "YOUR_UUID_HASH_SALT";
		SecureRandom random = new SecureRandom();
		String seedStr = Integer.toString(Math.abs(random.nextInt()));
		String hash = seedStr + HASH_STRING;
		
		String hashValue = ToolUtil.getStringSha1(hash);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("seed", seedStr);
		hashMap.put("hash", hashValue);
		return hashMap;
	}
	
	/**
	 * Posts device facts (carrier, whole-hour time zone, MAC address, app name) and returns true
	 * only if the reply's msg is "success". Any JSON or network failure gives false.
	 */
	public static boolean reportInfoToServer(Context context, String url) {
		boolean isSuccess = false;

		HashMap<String, String> headerParas = getHttpHeaderParas();
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		reqUtil.addHeader(headerParas);

		try {
			JSONObject jsonObject = new JSONObject();
			
			TelephonyManager manager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));

			// CDMA phones get a fixed carrier name. Every other phone type uses the operator name
			// reported by the network.
			String carrier = null;
	        switch (manager.getPhoneType()) { // 返回当前电话的类型
	        case TelephonyManager.PHONE_TYPE_CDMA: // 手机制式为CDMA，电信
	        	carrier = "CHINA TELECOM"; // 返回电信运营商名字
	            break;
	        default:
	        	carrier = manager.getNetworkOperatorName();
	            break;
	        }
			jsonObject.put("carrier", carrier);
			
			// The raw offset is in milliseconds and is divided by 3,600,000 with truncation. UTC+8
			// gives 8, but UTC+5:30 gives 5, and daylight saving is not included.
			int timeZone = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
			jsonObject.put("time_zone", timeZone);
			
			String macAddress = NetUtil.getLocalMacAddress(context);
			jsonObject.put("mac", macAddress);
			
			String appName = context.getResources().getString(R.string.app_name);
			jsonObject.put("app_name", appName);
			
			reqUtil.setPostBody(jsonObject);
			
			jsonObject = new JSONObject(reqUtil.getString());
			String msg = jsonObject.getString("msg");

			if ("success".equals(msg)) {
				isSuccess = true;
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			LOG.e(TAG, e);
		} catch (IOException e) {
			LOG.e(TAG, e);
		}
		return isSuccess;
	}

	/**
	 * Unlike reportInfoToServer, the success flag here is read from the reply's result key, not
	 * msg.
	 */
	public static boolean feedbackInfoToServer(String url,
			String contentStr, String contactStr) {
		boolean isSuccess = false;

		HashMap<String, String> headerParas = getHttpHeaderParas();
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		reqUtil.addHeader(headerParas);

		try {
			JSONObject postBodyObj = new JSONObject();
			postBodyObj.put("contact", contactStr);
			postBodyObj.put("message", contentStr);
			LOG.i(TAG, postBodyObj.toString());
			
			reqUtil.setPostBody(postBodyObj);
			
			JSONObject jsonObject = new JSONObject(reqUtil.getString());
			LOG.i(TAG, jsonObject.toString());
			
			String msg = jsonObject.getString("result");

			if ("success".equals(msg)) {
				isSuccess = true;
			} 
		} catch (JSONException e) {
			LOG.e(TAG, e);
		} catch (ClientProtocolException e) {
			LOG.e(TAG, e);
		} catch (IOException e) {
			LOG.e(TAG, e);
		}
		return isSuccess;
	}
	
	public static NewsItem getPushNewsItem(long pushId) 
			throws ClientProtocolException, IOException, JSONException {
		// Long.toString keeps MessageFormat from inserting grouping separators, so id 12345 stays
		// "12345" rather than "12,345".
		String url = MessageFormat.format(URL_NEWSITEM_FORMAT, Long.toString(pushId));
		
		HashMap<String, String> headerParas = getHttpHeaderParas();
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		reqUtil.addHeader(headerParas);

		String pushNewsItemStr = reqUtil.getString();
		JSONObject pushJsonObj = new JSONObject(pushNewsItemStr);

		NewsItem pushItem = NewsItem.parseSingleItem(pushJsonObj);
		
		return pushItem;
	}
	
	/**
	 * Fetches a uuid and stores it only if none is saved yet, so the first uuid received is kept
	 * for good. Errors are only logged.
	 */
	public static void getUuidFromServer(String url) {
		HashMap<String, String> headerParas = getHttpHeaderParas();
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		reqUtil.addHeader(headerParas);

		try {
			JSONObject postBodyObj = new JSONObject();

			HashMap<String, String> hashMap = getToGetUuidSecureParas();
			Iterator<String> iterator = hashMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				postBodyObj.put(key, hashMap.get(key));
			}

			LOG.i(TAG, postBodyObj.toString());

			reqUtil.setPostBody(postBodyObj);

			String tmpStr = reqUtil.getString();
			LOG.i(TAG, tmpStr);
			JSONObject jsonObject = new JSONObject(tmpStr);
			String uuidStr = jsonObject.getString("uuid");
			LOG.i(TAG, "uuid: " + uuidStr);
			SharedPreferences prefs = MyApp.getPrefs();
			final String UUID_KEY = "uuid";
			if (!prefs.contains(UUID_KEY)) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(UUID_KEY, uuidStr);
				edit.commit();
			}
		} catch (JSONException e) {
			LOG.e(TAG, e);
		} catch (IOException e) {
			LOG.e(TAG, e);
		}
	}

	public static List<CategoryItem> getCategoryList(String url) 
			throws ClientProtocolException, JSONException, IOException {
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		HashMap<String, String> headerParas = getHttpHeaderParas();
		reqUtil.addHeader(headerParas);
		JSONObject jsonObj = new JSONObject(reqUtil.getString());
		List<CategoryItem> categoryList = CategoryItem.parseList(jsonObj);
		LOG.i(TAG, "getCategoryList end");
		return categoryList;
	}
	
	/**
	 * Sends offset only when it is non-zero, so the first page carries just category, detail and
	 * timestamp.
	 */
	public static List<NewsItem> getNewsList(long categoryId, int detail,
			long timestamp, int offset) throws ClientProtocolException, IOException, JSONException {
		HashMap<String, String> urlParas = new HashMap<String, String>();
		urlParas.put("category", Long.toString(categoryId));
		urlParas.put("detail", Integer.toString(detail));
		urlParas.put("timestamp", Long.toString(timestamp));
		
		if (offset != 0) {
			urlParas.put("offset", Integer.toString(offset));
		}
		
		String url = NetUtil.combineHttpBaseUrlAndParas(URL_SPECIFY_CATEGORY_BASE,
				urlParas);
		
		HashMap<String, String> headerParas = getHttpHeaderParas();
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		reqUtil.addHeader(headerParas);
		
		String newsListData = reqUtil.getString();
		JSONObject newsListJsonObj = new JSONObject(newsListData);
		List<NewsItem> newsList = NewsItem.parseList(newsListJsonObj);
		return newsList;
	}
	
	public static boolean voteToServer(String uuid, long newsId,
			String voteType) throws IOException, JSONException {
		HashMap<String, String> urlParas = new HashMap<String, String>();
		urlParas.put("uuid", uuid);
		urlParas.put("news_id", Long.toString(newsId));
		urlParas.put("type", voteType);
		
		String url = NetUtil.combineHttpBaseUrlAndParas(URL_VOTE, urlParas);
		
		HashMap<String, String> headerParas = getHttpHeaderParas();
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		reqUtil.addHeader(headerParas);
		
		String voteInfo = reqUtil.getString();
		JSONObject voteJsonObj = new JSONObject(voteInfo);
		// Unlike the post methods, vote replies carry a JSON boolean result, and a missing key
		// throws.
		return voteJsonObj.getBoolean("result");
	}

	public static boolean voteCommentToServer(String uuid, long commentId,
			String voteType) throws IOException, JSONException {
		HashMap<String, String> urlParas = new HashMap<String, String>();
		urlParas.put("uuid", uuid);
		urlParas.put("comment_id", Long.toString(commentId));
		urlParas.put("type", voteType);
		
		String url = NetUtil.combineHttpBaseUrlAndParas(URL_COMMENT_VOTE, urlParas);
		
		HashMap<String, String> headerParas = getHttpHeaderParas();
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		reqUtil.addHeader(headerParas);
		
		String voteInfo = reqUtil.getString();
		JSONObject voteJsonObj = new JSONObject(voteInfo);
		return voteJsonObj.getBoolean("result");
	}

	/**
	 * imgType selects one of three image lists (0 to 2), and only that list's first image is
	 * queued. The caller's handler goes in obj, imgType in arg1 and categoryId in arg2. An
	 * out-of-range imgType is logged and nothing is sent.
	 */
	public static void downloadNewsItemImages(Handler handler,
			NewsItem newsItem, int categoryId, int imgType, boolean isSlide) {
		if (imgType >= 0 && imgType < 3) {
			List<ImageInfo> imgInfoList = newsItem.getImageInfoListArray().get(imgType);
			if (imgInfoList != null && !imgInfoList.isEmpty()) {
				Message msg = new Message();
				msg.what = BaseActivity.MSG_GLOBAL_DOWNLOAD_NEWS_IMAGE;
				msg.obj = handler;
				msg.arg1 = imgType;
				msg.arg2 = categoryId;
				Bundle dataBundle = new Bundle();
				dataBundle.putParcelable("imageinfo", imgInfoList.get(0));
				dataBundle.putBoolean("isSlide", isSlide);
				msg.setData(dataBundle);
				MyApp.getDetailHandler().sendMessage(msg);
			}
		} else {
			String strFormat = "imgType {0} is invalid!";
			String strInfo = MessageFormat.format(strFormat, imgType);
			LOG.e(TAG, strInfo);
		}
	}

	public static void downloadNewsListImages(Handler handler,
			List<NewsItem> newsList, int categoryId, int imgType, boolean isSlide) {
		for (NewsItem newsItem : newsList) {
			downloadNewsItemImages(handler, newsItem, categoryId, imgType, isSlide);
		}
	}
	
	/**
	 * Queues one content-download message per item on the detail handler.
	 */
	public static void downloadNewsListContent(
			List<NewsItem> newsList) {
		for (NewsItem newsItem : newsList) {
			Message msg = new Message();
			msg.what = BaseActivity.MSG_GLOBAL_DOWNLOAD_NEWS_CONTENT;
			msg.obj = newsItem;
			MyApp.getDetailHandler().sendMessage(msg);
		}
	}
	
	public static void downloadSlideNewsListContent(
			List<CategoryItem> categoryItems) {
		if (categoryItems == null || categoryItems.isEmpty()) {
			return;
		}
		
		for (CategoryItem item : categoryItems) {
			List<NewsItem> slideList = item.getSlideList();
			if (slideList != null && !slideList.isEmpty()) {
				downloadNewsListContent(slideList);
			}
		}
	}
	
	/**
	 * For each category with a slide list, queues type 1 images before type 0, all flagged as
	 * slides.
	 */
	public static void downloadSlideNewsListImages(Handler handler,
			List<CategoryItem> categoryItems) {
		if (categoryItems == null || categoryItems.isEmpty()) {
			return;
		}
		
		for (CategoryItem item : categoryItems) {
			List<NewsItem> slideList = item.getSlideList();
			if (slideList != null && !slideList.isEmpty()) {
				downloadNewsListImages(handler, slideList, item.getId(), 
						1, true);
				downloadNewsListImages(handler, slideList, item.getId(), 
						0, true);
			}
		}
	}
	
	/**
	 * url is the base endpoint, so the same method serves the latest and hot comment lists. As in
	 * getNewsList, offset is left out when it is 0.
	 */
	public static List<CommentItem> getCommentList(String url, long newsId,
			long timestamp, int offset) throws ClientProtocolException, IOException,
			JSONException {
		HashMap<String, String> urlParas = new HashMap<String, String>();
		urlParas.put("news_id", Long.toString(newsId));
		urlParas.put("timestamp", Long.toString(timestamp));
		
		if (offset != 0) {
			urlParas.put("offset", Integer.toString(offset));
		}
		
		url = NetUtil.combineHttpBaseUrlAndParas(url, urlParas);
		
		HashMap<String, String> headerParas = getHttpHeaderParas();
		HttpRequestUtil reqUtil = new HttpRequestUtil(url);
		reqUtil.addHeader(headerParas);
		
		String commentListData = reqUtil.getString();
		JSONObject commentListJsonObj = new JSONObject(commentListData);
		List<CommentItem> commentList = CommentItem.parseList(commentListJsonObj);
		return commentList;
	}

	/**
	 * Reports failure only through the two caught exceptions. Anything else MailUtil reports is
	 * not turned into false.
	 */
	public static boolean sendLogFileWithMail(Context context,
			String filePath) {
		boolean isSuccess = true;
		try {
			MailUtil.sendErrorLogWithMail(context, 
					MyApp.getLogreceivemail(), filePath);
		} catch (FileNotFoundException e) {
			LOG.e(TAG, e);
			isSuccess = false;
		} catch (IOException e) {
			LOG.e(TAG, e);
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * Mails just the first entry of the listing, and File.listFiles gives no ordering guarantee.
	 * If that entry is a directory or the send fails, the result is STATUS_FAILED and the file
	 * stays.
	 */
	public static int sendCrashLogFile(Context context) {
		int returnCode = STATUS_FAILED;
		
		File[] logFiles = getCrashLogFiles();
		if (logFiles == null || logFiles.length <= 0) {
			returnCode = STATUS_NO_FILE;
		} else {
			File logFile = logFiles[0];
			if (logFile.isFile()) {
				final String filePath = logFile.getAbsolutePath();
				boolean isSuccess = sendLogFileWithMail(context, filePath);
				if (isSuccess) {
					logFile.delete();
					returnCode = STATUS_SUCCESS;
				}
			}
		}
		return returnCode;
	}

	/**
	 * Returns null when the crash directory is unknown or is not a directory, or when listing it
	 * fails.
	 */
	private static File[] getCrashLogFiles() {
		File[] logFiles;
		final String crashFileDir = CrashHandler.getCrashFileDir();
		if (crashFileDir == null) {
			logFiles = null;
		} else {
			File crashDir = new File(crashFileDir);
			if (!crashDir.isDirectory()) {
				logFiles = null;
			} else {
				logFiles = crashDir.listFiles();
				if (logFiles == null) {
					logFiles = null;
				}
			}
		}
		return logFiles;
	}

	/**
	 * Counts every entry in the directory, subdirectories included.
	 */
	public static int getCrashLogFileCount() {
		int count = 0;
		File[] logFiles = getCrashLogFiles();
		if (logFiles != null) {
			count = logFiles.length;
		}
		return count;
	}

	/**
	 * Returns STATUS_NO_FILE when there are no logs, otherwise the number of files mailed. It
	 * stops at the first failed send. With 12 files, at most 10 are tried; if the third fails, two
	 * are deleted and 2 is returned.
	 */
	public static int sendCrashLogWithMail() {
		int returnCode = -1;
		final String SMTP_AUTH_USER = StrDecEx.decrypt("eigimjlmhf@DD.pBz");
		final String SMTP_AUTH_PWD = StrDecEx.decrypt("GrFGemleefdi");
		final String SMTP_SEND_HOST = StrDecEx.decrypt("FzGC.rKznvy.DD.pBz");
		final int SMTP_SEND_PORT = EmailUtil.MAIL_PORT_SSL;

		File[] logFiles = getCrashLogFiles();
		if (logFiles == null || logFiles.length <= 0) {
			returnCode = STATUS_NO_FILE;
		} else {
			returnCode = STATUS_FAILED;

			int sendLimit = MAX_SEND_CRASH_LOG_COUNT;
			HashMap<String, String> headerParas = getHttpHeaderParas();
			EmailUtil emailUtil = new EmailUtil(SMTP_SEND_HOST,
					SMTP_SEND_PORT, EmailUtil.ENCRY_TYPE_DEFAULT, true,
					SMTP_AUTH_USER, SMTP_AUTH_PWD, false);
			if (logFiles.length < MAX_SEND_CRASH_LOG_COUNT) {
				sendLimit = logFiles.length;
			}
			for (int i = 0; i < sendLimit; i++) {
				final File logFile = logFiles[i];
				if (logFile.isFile()) {
					final String filePath = logFile.getAbsolutePath();
					boolean isSuccess = sendLogFileWithMail(emailUtil, filePath,
							headerParas.toString());
					if (!isSuccess) {
						break;
					} else {
						logFile.delete();
						returnCode++;
					}
				}
			}
		}
		
		return returnCode;
	}

	/**
	 * Mails the file to the host account itself, with the file name as subject, message as body,
	 * and the file as the only attachment. Only SendFailedException turns into false.
	 */
	private static boolean sendLogFileWithMail(EmailUtil emailUtil,
			String filePath, String message) {
		boolean isSuccess = true;
		ArrayList<String> attachments = new ArrayList<String>();
		attachments.add(filePath);

		final File logFile = new File(filePath);
		
		try {
			emailUtil.sendEmail(emailUtil.getMailHostAccount(), 
					"client", emailUtil.getMailHostAccount(), 
					logFile.getName(), message, attachments);
		} catch (SendFailedException e) {
			Log.e(TAG, e.toString());
			isSuccess = false;
		} 
		return isSuccess;
	}
	
	/**
	 * Sends only when the Tencent session is valid and cached user info exists; otherwise it
	 * returns false without any request. The nickname and avatar come from that info and the user
	 * id from Accounts.
	 */
	public static boolean sendCommentToServer(Long newsId, String contentStr) {
		boolean isSuccess = false;

		HashMap<String, String> headerParas = getHttpHeaderParas();
		
		Tencent tencent = MyApp.getTencentInstance();
		JSONObject userInfoJsonObj = MyApp.getTencentUserInfo();
		if (tencent.isSessionValid() && userInfoJsonObj != null) {
			final String url = URL_SEND_COMMENT;
			HttpRequestUtil reqUtil = new HttpRequestUtil(url);
			reqUtil.addHeader(headerParas);

			try {
				JSONObject postBodyObj = new JSONObject();
				postBodyObj.put("news_id", newsId);
				postBodyObj.put("content", contentStr);
				postBodyObj.put("user_id", Accounts.getQQOpenid());
				postBodyObj.put("user_name", userInfoJsonObj.getString("nickname"));
				postBodyObj.put("user_profile_image_url", userInfoJsonObj.getString("figureurl_qq_1"));
				postBodyObj.put("user_platform", "qq");
				LOG.i(TAG, postBodyObj.toString());
				
				reqUtil.setPostBody(postBodyObj);
				
				JSONObject jsonObject = new JSONObject(reqUtil.getString());
				LOG.i(TAG, jsonObject.toString());
				
				String msg = jsonObject.getString("result");

				if ("success".equals(msg)) {
					isSuccess = true;
				} 
			} catch (JSONException e) {
				LOG.e(TAG, e);
			} catch (ClientProtocolException e) {
				LOG.e(TAG, e);
			} catch (IOException e) {
				LOG.e(TAG, e);
			}
		}
		return isSuccess;
	}
}
