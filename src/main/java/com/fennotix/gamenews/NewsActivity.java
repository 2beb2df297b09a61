/*
 * Shows one news article in a WebView. onCreate reads the NewsItem from the Intent, sets up the
 * WebView, and posts a load request to the app's database IO handler. The reply comes back to
 * MyHandler. If no stored content came back and the device is online, a worker thread fetches the
 * article from the network and posts the result to the same handler. Either way, the content is
 * wrapped in an HTML page with viewport, policy and setting meta tags plus the asset stylesheet
 * and script, then loaded into the WebView. The back button or a rightward fling closes the
 * activity.
 */
package com.fennotix.gamenews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.common.util.GestureUtil;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.gamenews.entity.NewsContent;
import com.fennotix.gamenews.entity.NewsItem;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MSG_GLOBAL_LOAD_NEWS_CONTENT, STATUS_SUCCESS and STATUS_FAILED come from BaseActivity.
 */
public class NewsActivity extends BaseActivity {
	
	public static final String TAG = NewsActivity.class.getSimpleName();
	/**
	 * Message code for the network fetch result. It must differ from MSG_GLOBAL_LOAD_NEWS_CONTENT,
	 * because both are case labels in the same switch in MyHandler.
	 */
	public static final int MSG_GET_NEWS_CONTENT = 1;
	private ImageButton btnGoback;
	private TextView textViewDomin;
	private WebView webView;
	
	/**
	 * 显示文章内容的提示对话框
	 */
	private ProgressDialog dialog;
	/**
	 * Article handed in by the starting Intent; its id keys both the database request and the
	 * network fetch.
	 */
	private NewsItem newsItem;
	private WebSettings webSettings;
	private GestureDetector contentGestureDetector;
	/**
	 * Created in onCreate on the UI thread, so it is bound to the main looper and its
	 * handleMessage may touch the views.
	 */
	private MyHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		webView = (WebView) this.findViewById(R.id.webview_content);
		btnGoback = (ImageButton) this.findViewById(R.id.btn_content_goback);
		textViewDomin = (TextView) this.findViewById(R.id.content_src_domain);
		btnGoback.setOnClickListener(new View.OnClickListener() {
			
			// 点击返回按钮，关闭当前Activity
			@Override
			public void onClick(View v) {
				NewsActivity.this.finish();
			}
		});
		
		// Fed every touch event from dispatchTouchEvent, so a fling anywhere on screen, including
		// over the WebView, can close the activity.
		contentGestureDetector = new GestureDetector(this, new ContentGestureListener(this));
		
		Intent intent = getIntent();
		// The Intent must carry extras with an "item" entry. Otherwise this line, or the later
		// getNewsId call, throws NullPointerException.
		newsItem = (NewsItem) intent.getExtras().get("item");
		
		// 一些默认属性设置
		initWebSetting();
		
		// Must be assigned before sendLoadContentMsg, because that message wraps this field in a
		// WeakReference; done earlier, the reference would hold null.
		handler = new MyHandler();
		sendLoadContentMsg();
	}
	
	/**
	 * 发送读取文章正文消息到数据库操作线程
	 */
	private boolean sendLoadContentMsg() {
		boolean rtn = false;
		Message loadMsg = new Message();
		loadMsg.what = MSG_GLOBAL_LOAD_NEWS_CONTENT;
		// The database thread receives the reply target only weakly, so a queued request does not
		// keep this handler reachable after the activity is gone.
		WeakReference<MyHandler> weakRef = new WeakReference<MyHandler>(handler);
		loadMsg.obj = weakRef;
		Bundle bundle = new Bundle();
		// The database side reads the article id under the key "newsid".
		bundle.putLong("newsid", newsItem.getNewsId());
		loadMsg.setData(bundle);
		// Handler.sendMessage returns false when the message could not be queued, for example when
		// the target looper is quitting.
		rtn = MyApp.getDbIoHandler().sendMessage(loadMsg);
		return rtn;
	}
	
	private void initWebSetting() {
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Pages loaded in this WebView can call js2java.back(...), which reaches JSInvokeClass.
		webView.addJavascriptInterface(new JSInvokeClass(), "js2java");
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(false);
		webSettings.setLoadWithOverviewMode(true);// 图片太宽超出屏幕的处理
		webSettings.setUseWideViewPort(true);
		// This later call replaces the inside-overlay style set above, so the scroll bars end up
		// as outside overlay.
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebViewClient myWebView = new MyWebViewClient(); // 网页超链接用系统浏览器打开
		webView.setWebViewClient(myWebView);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 去掉边框空白
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 只要是已经请求过的网页，就一律优先从缓存中读取
	}
	
	/**
	 * 从网络获取文章内容
	 */
	private void getWebContentFromNet() {
		// The fetch runs off the UI thread. Results reach the views only through handler, which
		// runs on the main looper.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					NewsContent newsContent = newsItem.getContentFromNetwork();					
					LOG.i(TAG, "news id: "+newsItem.getNewsId());
					Message msgRtn = new Message();
					msgRtn.what = MSG_GET_NEWS_CONTENT;
					// arg1 tells MyHandler whether obj holds content; a null result is reported as
					// a failure with no obj.
					if (newsContent != null) {
						msgRtn.arg1 = STATUS_SUCCESS;
						msgRtn.obj = newsContent;
					} else {
						msgRtn.arg1 = STATUS_FAILED;
					}
					handler.sendMessage(msgRtn);
				} catch (JSONException e) {
					LOG.e(TAG, e);
					// An empty message has arg1 0 and a null obj, so how it is treated depends on
					// the value of STATUS_SUCCESS.
					handler.sendEmptyMessage(MSG_GET_NEWS_CONTENT);
				}
			}
		}).start();
	}
	
	void loadContent(final NewsContent newsItem) {
		loadHtmlContent(newsItem);
	}
	
	protected void loadContent() {
		long newsId = 123456;
		loadHtmlContent(newsId);
	}
	
	protected void loadHtmlContent(final NewsContent newsItem) {
		String resPath = "";
		String content = "";
		boolean show_video = false;
		int digg_count = 0;
		int bury_count = 0;
		int user_digg = 1;
		int user_bury = 0;
		int show_avatar = 1;
		String load_image = "origin";
		
		resPath = "file:///android_asset/article/";

		StringBuilder htmlContent = new StringBuilder();
		
		DisplayMetrics dm = new DisplayMetrics();
		// The density picks the font class. For example, 120 dpi gives "s", 160 or 240 gives "m",
		// 320 gives "l", and 480 or more gives "xl". Any other value, such as 213, falls through
		// to "m".
		int density = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
		String font_size = "m"; 

		if( density == DisplayMetrics.DENSITY_LOW ) {
			font_size = "s";
		} else if (density == DisplayMetrics.DENSITY_MEDIUM || density == DisplayMetrics.DENSITY_HIGH) {
			font_size = "m";
		} else if (density == DisplayMetrics.DENSITY_XHIGH) {
			font_size = "l";
		} else if( density >= DisplayMetrics.DENSITY_XXHIGH) {
			font_size = "xl";
		} else {
			font_size = "m" ;
		}
		
		// Every setting below is written into the page as meta tags, so the bundled script can
		// read them; only font_size and news_id vary.
		long newsId = newsItem.getNewsId();
		content = newsItem.getHtmlContent();
		htmlContent.append("<html><head>");
		
		// 控制页面缩放大小适应屏幕大小，并禁止用户使用双指放大缩小功能
		htmlContent.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" >\n");
		// 只运行应用自带的脚本（android.js），文章内容中的脚本不运行
		htmlContent.append("<meta http-equiv=\"Content-Security-Policy\" content=\"script-src file:\" >\n");
		
		// 用户头像
		htmlContent.append("<meta name=\"show_avatar\" content=\"").append(show_avatar).append("\" >\n");
		
		// 显示视频,无视频
		htmlContent.append("<meta name=\"show_video\" content=\"").append(show_video).append("\" >\n");
		
		// 加载文章图片，origin原图
		htmlContent.append("<meta name=\"load_image\" content=\"").append(load_image).append("\" >\n");
		
		// 赞和不赞的数量
		htmlContent.append("<meta name=\"digg_count\" content=\"").append(digg_count).append("\" >\n");
		htmlContent.append("<meta name=\"bury_count\" content=\"").append(bury_count).append("\" >\n");
		
		// 用户对文章的评价
		htmlContent.append("<meta name=\"user_digg\" content=\"").append(user_digg).append("\" >\n");
		htmlContent.append("<meta name=\"user_bury\" content=\"").append(user_bury).append("\" >\n");
		
		// 文章字体大小，s小，m中，l大， xl超大
		htmlContent.append("<meta name=\"font_size\" content=\"").append(font_size).append("\" >\n");
		
		// 文章id
		htmlContent.append("<meta name=\"news_id\" content=\"").append(newsId).append("\" >\n");
		
		// The relative href resolves against the base URL passed to loadDataWithBaseURL, that is,
		// the article folder in assets.
		htmlContent.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
		htmlContent.append("android" + ".css");
		htmlContent.append("\" />\n");
		htmlContent.append("</head><body>");
		// The article HTML is inserted as is, not escaped. Any scripts inside it are held back
		// only by the Content-Security-Policy tag above.
		htmlContent.append(content);
		// The bundled script is placed after the content, so the article elements are already
		// parsed when it runs.
		htmlContent.append("<script type=\"text/javascript\" src=\"");
		htmlContent.append("android" + ".js");
		htmlContent.append("\" ></script>");
		htmlContent.append("</body></html>");

		webView.loadDataWithBaseURL(resPath, htmlContent.toString(),
				"text/html", "utf-8", null);
	}
	
	protected void loadHtmlContent(final long newsId) {
		String resPath = "";
		String content = "";
		boolean show_video = false;
		int digg_count = 0;
		int bury_count = 0;
		int user_digg = 1;
		int user_bury = 0;
		int show_avatar = 1;
		String load_image = "origin";
		
		resPath = "file:///android_asset/article/";

		StringBuilder htmlContent = new StringBuilder();
		
		DisplayMetrics dm = new DisplayMetrics();
		int density = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
		String font_size = "m"; 

		if( density == DisplayMetrics.DENSITY_LOW ) {
			font_size = "s";
		} else if (density == DisplayMetrics.DENSITY_MEDIUM || density == DisplayMetrics.DENSITY_HIGH) {
			font_size = "m";
		} else if (density == DisplayMetrics.DENSITY_XHIGH) {
			font_size = "l";
		} else if( density >= DisplayMetrics.DENSITY_XXHIGH) {
			font_size = "xl";
		} else {
			font_size = "m" ;
		}
		
		JSONObject jsonObj = null;
		String url = "http://mobile.gamenews.example/news/article/" + newsId + "/?format=json";
		try {
			// Blocking HTTP request on the calling thread. The page is built only if the JSON
			// carries message "success" and data.content.
			jsonObj = NetUtil.getHttpJsonObjFromUrl(url);
			
			String message = jsonObj.getString("message");
			if (message.equals("success")) {
				JSONObject dataJson = jsonObj.getJSONObject("data");
				content = dataJson.getString("content");
				LOG.i(TAG, content);
			} else {
				LOG.e(TAG, "Get content from "+url+" failed!");
				// On a failed response, or a JSONException below, the method returns without
				// loading anything, so the WebView keeps its previous page.
				return;
			}
		} catch (JSONException e) {
			LOG.e(TAG, e);
			return;
		}
		
		htmlContent.append("<html><head>");
		
		// 控制页面缩放大小适应屏幕大小，并禁止用户使用双指放大缩小功能
		htmlContent.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" >\n");
		// 只运行应用自带的脚本（android.js），文章内容中的脚本不运行
		htmlContent.append("<meta http-equiv=\"Content-Security-Policy\" content=\"script-src file:\" >\n");
		
		// 用户头像
		htmlContent.append("<meta name=\"show_avatar\" content=\"").append(show_avatar).append("\" >\n");
		
		// 显示视频,无视频
		htmlContent.append("<meta name=\"show_video\" content=\"").append(show_video).append("\" >\n");
		
		// 加载文章图片，origin原图
		htmlContent.append("<meta name=\"load_image\" content=\"").append(load_image).append("\" >\n");
		
		// 赞和不赞的数量
		htmlContent.append("<meta name=\"digg_count\" content=\"").append(digg_count).append("\" >\n");
		htmlContent.append("<meta name=\"bury_count\" content=\"").append(bury_count).append("\" >\n");
		
		// 用户对文章的评价
		htmlContent.append("<meta name=\"user_digg\" content=\"").append(user_digg).append("\" >\n");
		htmlContent.append("<meta name=\"user_bury\" content=\"").append(user_bury).append("\" >\n");
		
		// 文章字体大小，s小，m中，l大， xl超大
		htmlContent.append("<meta name=\"font_size\" content=\"").append(font_size).append("\" >\n");
		
		// 文章id
		htmlContent.append("<meta name=\"news_id\" content=\"").append(newsId).append("\" >\n");
		
		htmlContent.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
		htmlContent.append("android" + ".css");
		htmlContent.append("\" />\n");
		htmlContent.append("</head><body>");
		htmlContent.append(content);
		htmlContent.append("<script type=\"text/javascript\" src=\"");
		htmlContent.append("android" + ".js");
		htmlContent.append("\" ></script>");
		htmlContent.append("</body></html>");

		webView.loadDataWithBaseURL(resPath, htmlContent.toString(),
				"text/html", "utf-8", null);
	}
	
	/**
	 * Receives two kinds of message: the database reply, and the worker thread's network result.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GLOBAL_LOAD_NEWS_CONTENT:
				// The reply's obj is expected to be a NewsContent, or null when nothing is stored
				// for this article; anything else fails the cast.
				NewsContent newsContent = (NewsContent) msg.obj;
				if (newsContent != null) {
					textViewDomin.setText(NetUtil.getHostName(newsContent.getSrcUrl()));
					loadContent(newsContent);
				} else {
					// The network fetch is tried only when the database had nothing and a
					// connection exists; otherwise the user only sees a toast.
					if (NetUtil.isNetworkConnected()) {
						getWebContentFromNet();
					} else {
						Toast.makeText(NewsActivity.this, R.string.no_network,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case MSG_GET_NEWS_CONTENT:
				int getContentRtn = msg.arg1;
				if (getContentRtn == STATUS_SUCCESS) {
					LOG.d(TAG, "get news content success.");
					
					NewsContent newsContent_ = (NewsContent) msg.obj;
					
					// The TextView shows just the host name of the article's source URL.
					textViewDomin.setText(NetUtil.getHostName(newsContent_.getSrcUrl()));
					loadContent(newsContent_);
				} else {
					Toast.makeText(NewsActivity.this, R.string.get_news_content_failed, Toast.LENGTH_LONG).show();
					LOG.d(TAG, "get news content failed.");
				}
			default:
				break;
			}
		}
	}
	
	/**
	 * Exposed to page scripts as js2java; back only logs the path it is given.
	 */
	class JSInvokeClass {

		public void back(String urlPath) {
			LOG.i(TAG, urlPath);
		}
	}
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Outside web pages open in the user's browser, away from this page's js2java bridge
			// and file access; other links still load here.
			String scheme = Uri.parse(url).getScheme();
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Non-web links, such as file links, still load inside this WebView; returning true
			// means the default loading is skipped.
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views still receive every event first. The value returned is the gesture detector's, not
		// the view tree's.
		super.dispatchTouchEvent(ev);
		return contentGestureDetector.onTouchEvent(ev);
	}

	private class ContentGestureListener extends GestureDetector.SimpleOnGestureListener {

		private Context context;

		ContentGestureListener(Context context) {
			this.context = context;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the first touch keeps the detector tracking the gesture, which it
			// needs to report onFling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean return_value = false;
			// Only a fling that GestureUtil classifies as rightward closes the screen. Other
			// flings return false and do nothing here.
			if (GestureUtil.getFlingStatus(e1, e2, velocityX, velocityY) == GestureUtil.FLING_RIGHT) {
				NewsActivity.this.finish();
				return_value = true;
			}
			return return_value;

		}
	}
	
}
