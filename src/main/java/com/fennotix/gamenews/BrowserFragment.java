/*
 * Shows one news article inside a WebView and links the page's script to the app. onCreateView
 * must run first, because onActivityCreated uses the inflated views. onActivityCreated then sets
 * up the WebView, installs the clients and the js2java bridge, and asks the app's database I/O
 * handler for stored content. The reply comes back to MyHandler. It either renders the stored
 * content or starts a thread that fetches the article from the network, saves it and posts the
 * result back to MyHandler. Page script preloads images, requests image replacement and opens the
 * image viewer through the bridge. Finished image loads are pushed back into the page through
 * MyHandler.
 */
package com.fennotix.gamenews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennotix.common.bitmap.FileFetcher;
import com.fennotix.common.util.BaseUtil;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.common.util.NetworkType;
import com.fennotix.common.view.OnOverScrolledListener;
import com.fennotix.common.view.OnScroolChangedListener;
import com.fennotix.common.view.WebViewExV9;
import com.fennotix.gamenews.entity.NewsContent;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.imageviewer.ImageViewerActivity;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;

public class BrowserFragment extends Fragment {
	public static final String TAG = BrowserFragment.class.getSimpleName();
	protected static final boolean DEBUG = BuildConfig.DEBUG;

	private NewsContent newsContent;
	private NewsItem newsItem;

	private DetailActivity rootActivity;
	Context context;
	private Resources res;
	/**
	 * Created in onActivityCreated. The network thread and image callbacks post here, so WebView
	 * calls run on the thread that created it.
	 */
	Handler handler;// handle messages in browser fragment
	/**
	 * One shared instance, so removeCallbacks can cancel a hide that is still pending.
	 */
	Runnable progressBarAgency = null;

	/**
	 * For MSG_GET_NEWS_CONTENT, arg1 holds the status and obj holds the content. For
	 * MSG_UPDATE_IMAGE_SRC, arg1 holds the image index and obj holds the local file path.
	 */
	public static final int MSG_GET_NEWS_CONTENT = 1;
	public static final int MSG_UPDATE_IMAGE_SRC = 2;

	/**
	 * Filled in the order the page calls to_load_image, with no check for duplicates. view_images
	 * indexes into this list.
	 */
	private ArrayList<String> contentImageList = new ArrayList<String>(); // 保存新闻内容中的图片
	/**
	 * While false, BrowserWebChromeClient ignores requests to show full-screen video.
	 */
	boolean isAllowHtmlVideo = false;

	// 表示是否使用软件加速，默认是使用硬件加速的。
	private boolean withoutHwAcceleration = false;
	private boolean isUseDayNight = false;
	/**
	 * Read only in onResume, together with isUseDayNight, to pick the WebView background color.
	 */
	private boolean isNight = false;
	private boolean isAttached = false;

	View toolbarLayout;
	ImageButton backBtn;
	ImageButton forwardBtn;
	ImageButton moreBtn;
	FrameLayout customViewLayout;
	ProgressBar progressBar;
	WebViewExV9 webView;
	private View.OnClickListener clickListener;
	WebChromeClient.CustomViewCallback callback;
	View customView;

	/**
	 * Set by BrowserWebViewClient on the first history update.
	 */
	boolean hasHistory = false;

	/**
	 * Hands the URL to whichever activity handles ACTION_VIEW. Null or empty URLs are ignored, and
	 * failures such as no matching activity are logged rather than thrown.
	 */
	private void loadUrl(String url)
	{
		if (!TextUtils.isEmpty(url))
		{
			Intent intent = new Intent();
			try
			{
				intent.setData(Uri.parse(url));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}catch (Exception e)
			{
				LOG.e(TAG, e);
			}
		}
	}

	/**
	 * Called by BrowserWebViewClient after each history update and page finish, so the toolbar
	 * buttons follow the WebView's own history.
	 */
	void updateRelatedButtonStatus()
	{
		boolean isCanGoBack  = webView.canGoBack();
		boolean isCanGoForward = webView.canGoForward();
		backBtn.setEnabled(isCanGoBack);
		forwardBtn.setEnabled(isCanGoForward);
		if (!isPageFinished)
		{
			isPageFinished = true;
		}
	}

	/**
	 * Cancels any pending delayed hide first. Otherwise a timer left over from an earlier load
	 * would hide the bar during this one. The fade-in only plays when the bar is not already
	 * visible.
	 */
	void updateProgressOffset(int progress)
	{
		progressBar.setProgress(progress);
		handler.removeCallbacks(progressBarAgency);
		if (progressBar.getVisibility() != View.VISIBLE)
		{
			Animation alphaAnim = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_in);
			progressBar.startAnimation(alphaAnim);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setAttached(boolean attached)
	{
		this.isAttached = attached;
	}

	static boolean isAttached(BrowserFragment fragment)
	{
		return fragment.isAttached;
	}

	/**
	 * The visibility check stops repeated calls from restarting the fade-out.
	 */
	public void hideProgressBar()
	{
		if (progressBar.getVisibility()==View.VISIBLE)
		{
			// hide the custom progress bar.
			Animation alphaAnim = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_out);
			progressBar.startAnimation(alphaAnim);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Removing before posting keeps at most one hide pending. Each call moves the hide to 500 ms
	 * after the latest call.
	 */
	public void hideProgressBarDelayed()
	{
		handler.removeCallbacks(progressBarAgency);
		handler.postDelayed(progressBarAgency, 500);
	}

	/**
	 * Needs the host intent to carry a NewsItem under "item", because sendLoadContentMsg reads its
	 * id.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Both hosts, DetailActivity and BrowserActivity, are started with the item under "item".
		newsItem = (NewsItem) getActivity().getIntent().getParcelableExtra("item");
		// Only a DetailActivity host sets rootActivity and parent; other hosts leave both null.
		if (getActivity() instanceof DetailActivity) {
			rootActivity = (DetailActivity) getActivity();
			parent = rootActivity.getDetailPage(); // 当前任务的全局滚动视图
		}
		handler = new MyHandler();
		progressBarAgency = new BrowserFragmentProgressBarAgency(this);
		context = this.getActivity();
		res = this.context.getResources();
		withoutHwAcceleration = false;// 表示是否使用软件加速
		boolean needShowToolbar = false;// 是否显示浏览器的工具栏。默认是不显示的

		Bundle params = this.getArguments();
		if (params != null)
		{
			// With no arguments, the defaults are hardware acceleration, a hidden toolbar and no
			// day/night switching.
			withoutHwAcceleration = params.getBoolean("bundle_no_hw_acceleration", false);
			params.getString("bundle_url");
			needShowToolbar = params.getBoolean("show_toolbar");
			isUseDayNight = params.getBoolean("bundle_use_day_night",false);
		}

		// 当开启浏览器控制条时才会显示，默认不显示
		if (needShowToolbar)
		{
			toolbarLayout.setVisibility(View.VISIBLE);
		}else
		{
			toolbarLayout.setVisibility(View.GONE);
		}

		CookieManager.getInstance().setAcceptCookie(true);

		webView.setDownloadListener(new BrowserDownloadListener(this));
		if (withoutHwAcceleration)
		{
			ViewCompat.setLayerType(webView,
					ViewCompat.LAYER_TYPE_SOFTWARE, null);
		}

		initWebSetting();

		// Page script reaches JSInvokeClass under the name js2java; only its @JavascriptInterface
		// methods can be called.
		webView.addJavascriptInterface(new JSInvokeClass(), "js2java");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setWebChromeClient(new BrowserWebChromeClient(this));

		// Sent only after the clients and the bridge are installed, so content rendered from the
		// reply already has them in place.
		sendLoadContentMsg();

		// Starting scale; BrowserWebViewClient.onScaleChanged keeps it current.
		webViewScale = webView.getScale();
		setWebViewScroolListener();
	}

	private boolean isPageFinished;
	private void initWebSetting()
	{
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// Cached copies are used whenever present, even if stale, and the network is used only on
		// a miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	/**
	 * The index string comes from page script; Integer.parseInt throws NumberFormatException if it
	 * is not a decimal number. Returns false if the handler does not accept the message.
	 */
	private boolean sendUpdateImageMsg(String index, String filePath)
	{
		Message msg = new Message();
		msg.what = MSG_UPDATE_IMAGE_SRC;
		msg.obj = filePath;
		msg.arg1 = Integer.parseInt(index);
		return handler.sendMessage(msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.browser_fragment, container,
				false);

		progressBar = (ProgressBar) view.findViewById(R.id.ss_htmlprogessbar);
		webView = (WebViewExV9) view.findViewById(R.id.ss_webview);
		customViewLayout = (FrameLayout) view.findViewById(R.id.customview_layout);
		toolbarLayout = (RelativeLayout) view.findViewById(R.id.browser_toolbar);
		backBtn = (ImageButton) view.findViewById(R.id.backbtn);
		forwardBtn = (ImageButton) view.findViewById(R.id.forwardBtn);

		// Both buttons stay disabled until the WebView reports history.
		backBtn.setEnabled(false);
		forwardBtn.setEnabled(false);
		moreBtn = (ImageButton) view.findViewById(R.id.morebtn);
		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Sets the day color first; the night color replaces it only when day/night switching is
		// on and isNight is true.
		webView.setBackgroundColor(res.getColor(R.color.browser_fragment_bg));
		
		if (isUseDayNight && this.isNight)
		{
			webView.setBackgroundColor(res.getColor(R.color.browser_fragment_bg_night));
		}
		
		if (isUseDayNight && !this.isNight)
		{
			webView.setBackgroundColor(res.getColor(R.color.browser_fragment_bg));
		}
	}

	public WebViewExV9 getWebView()
	{
		return webView;
	}

	protected void loadContent(NewsContent content)
	{
		// Cleared so that the next updateRelatedButtonStatus call marks this load as finished.
		isPageFinished = false;
		loadHtmlContent(content);
	}

	/**
	 * Wraps the article HTML in a full page and loads it. It returns without loading if the
	 * activity is gone or finishing, for example when a reply arrives after the user has left.
	 */
	protected void loadHtmlContent(NewsContent content)
	{
		int showAvatar = 1;
		boolean showVideo = false;// 关闭视频显示功能
		int digCount = 0;
		int buryCount = 0;
		int userDigg = 1;
		int userBury = 0;
		String resPath = "file:///android_asset/article/";
		StringBuilder builder = new StringBuilder();
		Activity activity = this.getActivity();
		if (activity == null || activity.isFinishing())
			return;
		// With no connection the type stays NET_WIFI, so images load at "origin" size; any type
		// not listed below also keeps "origin". On 3G the value is "middle".
		NetworkType networkType = NetworkType.NET_WIFI;
		if (NetUtil.isNetworkConnected())
		{
			networkType = NetUtil.getNetworkType(activity);
		}

		// 根据不同的网络环境加载不同尺寸的图片
		String loadImage = "origin";
		if (networkType.equals(NetworkType.NET_WIFI)
				|| networkType.equals(NetworkType.NET_4G))
		{
			loadImage = "origin";
		}
		else if (networkType.equals(NetworkType.NET_3G))
		{
			loadImage = "middle";
		}
		else if (networkType.equals(NetworkType.NET_2G))
		{
			loadImage = "thumb";
		}

		// 当前的分辨率。按照分辨率来将字体设置大小
		int density = activity.getResources().getDisplayMetrics().densityDpi;
		String fontSize;
		if (density == DisplayMetrics.DENSITY_LOW)
		{
			fontSize = "s";
		}
		else if (density == DisplayMetrics.DENSITY_MEDIUM
				|| density == DisplayMetrics.DENSITY_HIGH)
		{
			fontSize = "m";
		}
		else if (density == DisplayMetrics.DENSITY_XHIGH)
		{
			fontSize = "l";
		}
		else if (density >= DisplayMetrics.DENSITY_XXHIGH)
		{
			fontSize = "xl";
		}
		else
		{
			fontSize = "m";
		}

		long newsid = content.getNewsId();
		String htmlContent = content.getHtmlContent();
		builder.append("<html><head>");
		builder.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" >\n");
		// Only the app's own scripts (android.js) run: script in the fetched article is blocked.
		builder.append("<meta http-equiv=\"Content-Security-Policy\" content=\"script-src file:\" >\n");
		builder.append("<meta name=\"show_avatar\" content=\"").append(showAvatar).append("\" >\n");
		builder.append("<meta name=\"show_video\" content=\"").append(showVideo).append("\" >\n");
		builder.append("<meta name=\"load_image\" content=\"").append(loadImage).append("\" >\n");
		builder.append("<meta name=\"digg_count\" content=\"").append(digCount).append("\" >\n");
		builder.append("<meta name=\"bury_count\" content=\"").append(buryCount).append("\" >\n");
		builder.append("<meta name=\"user_digg\" content=\"").append(userDigg).append("\" >\n");
		builder.append("<meta name=\"user_bury\" content=\"").append(userBury).append("\" >\n");
		builder.append("<meta name=\"font_size\" content=\"").append(fontSize).append("\" >\n");
		builder.append("<meta name=\"news_id\" content=\"").append(newsid).append("\" >\n");
		builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
		builder.append("android.css");
		builder.append("\" />\n");
		builder.append("</head><body>");
		// The article HTML goes in as-is. android.js is appended after it, so the script runs once
		// the article markup has been parsed.
		builder.append(htmlContent);
		builder.append("<script type=\"text/javascript\" src=\"");
		builder.append("android.js");
		builder.append("\" ></script>");
		builder.append("</body></html>");

		String enCoding = "utf-8";

		// With this base URL, the relative "android.css" and "android.js" resolve to the app's
		// article assets.
		webView.loadDataWithBaseURL(resPath, builder.toString(), "text/html", enCoding, null);
	}

	/**
	 * Multiplying the WebView's content height by this scale gives screen pixels.
	 */
	private float webViewScale;

	public float getWebViewScale()
	{
		return webViewScale;
	}

	public void setWebViewScale(float scale)
	{
		this.webViewScale = scale;
	}

	private ScrollViewEx parent;
	
	public NewsContent getNewsContent()
	{
		return newsContent;
	}

	public void setNewsContent(NewsContent content)
	{
		this.newsContent = content;
	}

	/**
	 * Handles three replies: the network fetch result, a finished image load, and the database
	 * lookup answer.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 从网络获取文章内容的结果
			case MSG_GET_NEWS_CONTENT:
			{
				// arg1 carries the status set by the network thread in getWebContentFromNet.
				if (msg.arg1 == BaseActivity.STATUS_SUCCESS)
				{
					LOG.d(TAG, "get news content success.");
					NewsContent newsContent = (NewsContent) msg.obj;
					BrowserFragment.this.newsContent = newsContent;
					loadContent(newsContent);
				}
				else
				{
					// The user may have left the screen while the fetch ran.
					if (getActivity() != null)
					{
						Toast.makeText(getActivity(), R.string.get_news_content_failed, Toast.LENGTH_LONG).show();
					}
					LOG.d(TAG, "get news content failed.");
				}
				break;
			}
			case MSG_UPDATE_IMAGE_SRC:
			{
				// The index is turned into a String first, because MessageFormat would group
				// digits in an Integer, turning 1234 into "1,234".
				String index = Integer.toString(msg.arg1);
				String uriPath = (String) msg.obj;
				// Doubled single quotes in MessageFormat give a literal quote. Index "3" and path
				// "/a.jpg" give javascript:set_image_src(3, '/a.jpg').
				String jsCodeFormat = "javascript:set_image_src({0}, ''{1}'')";
				String jsCode = MessageFormat.format(jsCodeFormat, index, uriPath);
				// evaluateJavascript exists from KitKat on; older versions run the same script by
				// loading it as a javascript: URL.
				if (BaseUtil.hasKitKat())
				{
					webView.evaluateJavascript(jsCode, null);
				}
				else
				{
					webView.loadUrl(jsCode);
				}
				break;
			}
			// Reply to sendLoadContentMsg; a null obj means the article is not stored.
			case BaseActivity.MSG_GLOBAL_LOAD_NEWS_CONTENT:
			{
				// 加载数据库中的文章内容
				NewsContent newsContent = (NewsContent) msg.obj;
				if (newsContent != null)
				{
					// 在数据库中找到了文章的内容
					BrowserFragment.this.newsContent = newsContent;
					loadContent(newsContent);
				}
				else
				{
					// 数据库没找到，尝试从网络获取
					if (NetUtil.isNetworkConnected())
					{
						getWebContentFromNet();
					}
					else if (getActivity() != null)
					{
						Toast.makeText(getActivity(), R.string.no_network,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * The database side gets the reply handler only through a WeakReference, so the pending
	 * request does not keep it reachable. The article id is sent under "newsid". Returns false if
	 * the database handler does not accept the message.
	 */
	private boolean sendLoadContentMsg()
	{
		Message msg = new Message();
		msg.what = BaseActivity.MSG_GLOBAL_LOAD_NEWS_CONTENT;
		msg.obj = new WeakReference<Handler>(handler);
		Bundle bundle = new Bundle();
		bundle.putLong("newsid", newsItem.getNewsId());
		msg.setData(bundle);
		return MyApp.getDbIoHandler().sendMessage(msg);
	}

	/**
	 * Starts a new thread on each call, so the network fetch stays off the calling thread. On
	 * success, DetailHandler also receives the content to save, so a later lookup can find it in
	 * the database. On JSONException an empty message is sent, with arg1 and obj left at their
	 * defaults.
	 */
	private void getWebContentFromNet()
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					NewsContent newsContent = newsItem.getContentFromNetwork();
					LOG.i(TAG, "news id: "+newsItem.getNewsId());
					Message msgRtn = new Message();
					msgRtn.what = MSG_GET_NEWS_CONTENT;
					if (newsContent != null)
					{
						msgRtn.arg1 = BaseActivity.STATUS_SUCCESS;
						msgRtn.obj = newsContent;
						DetailHandler.sendSaveContentMsg(newsContent);
					} else
					{
						msgRtn.arg1 = BaseActivity.STATUS_FAILED;
					}
					BrowserFragment.this.handler.sendMessage(msgRtn);
				} catch (JSONException e)
				{
					LOG.e(TAG, e);
					BrowserFragment.this.handler.sendEmptyMessage(MSG_GET_NEWS_CONTENT);
				}
			}
		}).start();
	}

	/**
	 * WebView calls these methods from its own background thread, not the main thread.
	 */
	class JSInvokeClass {
		@JavascriptInterface
		public void to_load_image(String index, String filePath, String filters)
		{
			// The path is stored without filters, but the file is fetched with the filters
			// appended.
			contentImageList.add(filePath);
			String newPath = filePath + filters;
			MyApp.getContentImageFetcher().loadFile(newPath); // 预先加载新闻图片
		}

		@JavascriptInterface
		public void update_image_src(String index, String filePath,
				String filters)
		{
			String newPath = filePath + filters;
			MyApp.getContentImageFetcher().loadFile(newPath,
					new ImageCompletedListener(index));
		}

		@JavascriptInterface
		public void view_images(String numText)
		{
			// numText must be a decimal number; it is the position in contentImageList where the
			// viewer opens.
			int index = Integer.parseInt(numText);
			Intent intent = new Intent(getActivity(),
					ImageViewerActivity.class);
			intent.putStringArrayListExtra("image_list", contentImageList);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}

	/**
	 * Carries the page's image index from update_image_src through to sendUpdateImageMsg.
	 */
	public class ImageCompletedListener implements FileFetcher.FileCompletedListener {
		private String index;

		public ImageCompletedListener(String index)
		{
			this.index = index;
		}

		@Override
		public void onComplete(Object data, String path)
		{
			// A null path means the fetch produced no file, so the page keeps its current image.
			if (path != null)
				BrowserFragment.this.sendUpdateImageMsg(index, path);
		}

	}

	private void setWebViewScroolListener()
	{
		webView.setOnScroolChangedListener(new OnScroolChangedListener() {
			@Override
			public void onScrollChanged(int x, int y, int dx, int dy)
			{
				float heightAll = webView.getContentHeight()*webViewScale;
				float heightNow = webView.getHeight()+webView.getScrollY();
				if (Math.abs(heightAll - heightNow) < 1
						&& NetUtil.isNetworkConnected())
				{
				}
			}
		});
		webView.setOnOverScrolledListener(new OnOverScrolledListener() {
			
			@Override
			public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
			{
				if(scrollY > 0 && clampedY && NetUtil.isNetworkConnected())
				{
				}
			}
		});

	}

}
