/*
 * Runs the main news screen. A horizontal category strip and a swipeable pager show one
 * pull-to-refresh news list per category, and both are kept in step through MSG_SWITCH_CATEGORY
 * messages. Work goes out as Messages to the app-wide database and protocol handlers, most of them
 * carrying a WeakReference to this activity's MyHandler. Results come back under the same codes
 * and are handled in MyHandler.handleMessage on the main thread, which fills the per-category
 * adapters and offset and time tables. firstInitCategoryList must run before any of that
 * per-category state is read. The activity also hosts a popup menu for login, upgrade check,
 * feedback and about, and owns two image fetchers whose work follows the activity lifecycle.
 */
package com.fennotix.gamenews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fennotix.common.base.Updater;
import com.fennotix.common.bitmap.FileFetcher;
import com.fennotix.common.bitmap.ImageCache;
import com.fennotix.common.bitmap.ImageFetcher;
import com.fennotix.common.bitmap.Utils;
import com.fennotix.common.util.DateUtil;
import com.fennotix.common.util.GestureUtil;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.common.util.TimeUtil;
import com.fennotix.common.util.UpdateUtil;
import com.fennotix.common.view.HorizontalListView;
import com.fennotix.common.view.ViewPagerChild;
import com.fennotix.common.view.ViewPagerEx;
import com.fennotix.gamenews.adapter.CategoryListAdapter;
import com.fennotix.gamenews.adapter.MenuListAdapter;
import com.fennotix.gamenews.adapter.NewsListAdapter;
import com.fennotix.gamenews.adapter.SlideListIndicatorAdapter;
import com.fennotix.gamenews.adapter.SlidePagerAdapter;
import com.fennotix.gamenews.entity.CategoryItem;
import com.fennotix.gamenews.entity.ImageInfo;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.protocol.Accounts;
import com.fennotix.gamenews.push.Common;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	public final String TAG = MainActivity.class.getSimpleName();

	private Tencent mTencent;
	private UserInfo mInfo;
	private TextView currentDateView, currentWeekView;
	private HorizontalListView categoryListView;
	private CategoryItem selectedCategoryItem;
	private CategoryListAdapter categoryListAdapter;

	private RelativeLayout headLayout;
	private ImageView menuImage;
	private PopupWindow menuPopupWindow;
	private ListView menuListView;
	private MenuListAdapter menuListAdapter;

	private long currentTimeMs;
	/**
	 * Seconds since the epoch, taken once in onCreate and sent as "timestamp" with every network
	 * news request, so every page is asked for against the same time. For example,
	 * 1,700,000,000,123 ms becomes 1,700,000,000.
	 */
	private long newsListTimestamp;
	/**
	 * Per category id, how many items the network has returned so far. It is sent as arg2 of the
	 * next network request and grows by each non-empty result.
	 */
	private SparseIntArray newsOffsetArray;
	/**
	 * Per category id, how many items have been read from the database so far. It is sent as the
	 * "offset" of the next database page.
	 */
	private SparseIntArray newsOffsetLocalArray;
	/**
	 * Per category id, the update-time bound sent with database loads. Zero means not yet known,
	 * and sendLoadNewsListMsg then sends Long.MAX_VALUE instead.
	 */
	private SparseArray<Long> newsUpdateTimeLocalArray;
	/**
	 * True while a category waits for its first list. The first database result clears it, and so
	 * does an empty first result.
	 */
	private SparseBooleanArray newsInitViewFlagArray;
	private static final int OFFSET_STEP_DEFAULT = 10;
	/**
	 * Page size for database loads, sent as arg2 of MSG_GLOBAL_LOAD_NEWS_LIST.
	 */
	public static final int NEWS_ITEM_LOAD_COUNT = 20;

	private ViewPagerEx newsListViewPager;
	private NewsListViewPagerAdapter newsListViewPagerAdapter;
	private SparseArray<NewsListAdapter> newsListAdapterArray;
	/**
	 * The refresh view that last started a pull for each category id, kept so
	 * MSG_INIT_NEWS_LIST_TOP_VIEW can end its animation later.
	 */
	private SparseArray<PullToRefreshBase<ListView>> pullToRefreshListViewArray;
	private boolean hasMore;

	private ProgressBar overallProgressBar;
	/**
	 * The wanted progress-bar state, which onResume applies again even if it changed while the
	 * activity was paused.
	 */
	private boolean toShowOverallProgressBar = false;
	/**
	 * News id of the item last opened from a list. onResume reloads it from the database and
	 * resets it to 0, and 0 means there is nothing to reload.
	 */
	private long newsIdToUpdate = 0;
	private boolean isPaused = false;
	/**
	 * Time of the first back press; a second press within EXIT_INTERVAL ms of it finishes the
	 * activity.
	 */
	private long lastBackKeyClickedTime = 0;
	public static final long EXIT_INTERVAL = 2 * 1000;
	private GestureDetector newsListGestureDetector;
	public static final long SHOW_LOGIN_STATUS_INFO_DELAY = 1000;
	public static final int REQUEST_CODE_NEWS_DETAIL = 1;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private static final String SLIDE_IMAGE_DIR = "slide_item_image";
	/**
	 * Share of app memory given to the thumbnail memory cache.
	 */
	private static final float PERCENT_OF_MEMORY = 0.20f;
	private ImageFetcher mImageThumbFetcher;
	private int mImageThumbWidth, mImageThumbHeight;

	private FileFetcher slideImageFetcher;

	/**
	 * Handler on the main thread. Replies from the database and protocol handlers arrive here.
	 */
	private MyHandler handler;
	public static final int MSG_SWITCH_CATEGORY = 1;
	public static final int MSG_INIT_SELECTED_CATEGORY_ITEM = 2;
	public static final int MSG_SHOW_STRING_INFO = 3;
	public static final int MSG_INIT_NEWS_LIST_TOP_VIEW = 4;
	public static final int MSG_INIT_NEWS_LIST_BOTTOM_VIEW = 5;
	public static final int MSG_SHOW_LOGIN_STATUS_INFO = 6;

	/**
	 * Last upgrade description shown. The fields read from it are exists, release, desc, filepath,
	 * version and url.
	 */
	private JSONObject newerVerInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Session validity picks the header background here; MSG_UPDATE_LOGIN_ITEM makes the same
		// choice after login or logout.
		mTencent = MyApp.getTencentInstance();

		headLayout = (RelativeLayout) this
				.findViewById(R.id.layout_main_head);
		if (mTencent.isSessionValid()) {
			headLayout.setBackgroundResource(R.drawable.head_lift_normal);
		} else {
			headLayout.setBackgroundResource(R.drawable.head_lift_empty);
		}

		currentDateView = (TextView) findViewById(R.id.text_current_date);
		currentWeekView = (TextView) findViewById(R.id.text_current_week);
		categoryListView = (HorizontalListView) findViewById(R.id.list_view_category);
		menuImage = (ImageView) findViewById(R.id.layout_main_menu);
		menuPopupWindow = new PopupWindow(menuImage, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		menuImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMainMenu();
			}
		});
		// initPopupWindowMenu reads mTencent to label the login item, so it has to run after
		// mTencent is set above.
		this.initPopupWindowMenu(R.layout.layout_main_menu);
		newsListViewPager = (ViewPagerEx) this.findViewById(R.id.vp_list);
		overallProgressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		selectedCategoryItem = null;
		// The per-category tables start empty and are filled by firstInitCategoryList once a
		// category list arrives.
		newsOffsetArray = new SparseIntArray();
		newsOffsetLocalArray = new SparseIntArray();
		newsUpdateTimeLocalArray = new SparseArray<Long>();
		newsInitViewFlagArray = new SparseBooleanArray();
		newsListAdapterArray = new SparseArray<NewsListAdapter>();
		pullToRefreshListViewArray = new SparseArray<PullToRefreshBase<ListView>>();
		currentTimeMs = System.currentTimeMillis();
		newsListTimestamp = currentTimeMs / 1000L;
		try {
			String dateStr = TimeUtil.convertTimeMsToString(currentTimeMs,
					"yyyy-MM-dd");
			currentDateView.setText(dateStr);
		} catch (ParseException e) {
			throw new RuntimeException(e.getStackTrace().toString());
		}
		currentWeekView.setText(DateUtil.getWeekOfDate());

		handler = new MyHandler();

		categoryListAdapter = new CategoryListAdapter(this, null);
		categoryListView.setAdapter(categoryListAdapter);
		categoryListView
				.setOnItemClickListener(new CategoryListOnItemClickListener());
		newsListViewPager
				.setOnPageChangeListener(new NewsListOnPageChangeListener());
		newsListGestureDetector = new GestureDetector(this,
				new NewsListGestureListener(this));

		// The progress bar stays up until a first news list arrives or a failure or offline path
		// hides it.
		toShowOverallProgressBar = true;
		// Online, the screen reports to the server, may check for upgrades and asks the network
		// for categories. Offline, it reads categories from the database, and that reply path
		// fetches from the network again whenever a connection exists.
		if (NetUtil.isNetworkConnected()) {
			sendReportInfoToServerMsg();
			// 获取版本升级信息
			SharedPreferences prefs = MyApp.getPrefs();
			boolean toCheck = false;
			long currentTime = System.currentTimeMillis();
			// Checks for upgrades at most once per MS_PER_DAY. For example, a last check 25 hours
			// ago passes the test and one 3 hours ago does not. The time is saved when the request
			// is sent, not when it succeeds.
			if (!prefs.contains("last_upgrade_time")) {
				toCheck = true;
			} else {
				long lastUpgradeTime = prefs.getLong(
						"last_upgrade_time", 0);
				if ((currentTime - lastUpgradeTime) > TimeUtil.MS_PER_DAY) {
					toCheck = true;
				}
			}
			if (toCheck) {
				sendGetUpgradeInfoMsg();
				SharedPreferences.Editor edit = prefs.edit();
				edit.putLong("last_upgrade_time", currentTime);
				edit.commit();
			}

			sendGetCategoryListMsg();
		} else {
			sendLoadCategoryListMsg();
		}
		Common.initPushParas(getApplicationContext());

		// Both fetchers must exist before onResume, which uses them right away.
		initImageThumbCache();

		slideImageFetcher = new FileFetcher(this, SLIDE_IMAGE_DIR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Shows the popup menu in place of the options menu; returning false keeps the framework menu
	 * from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showMainMenu();
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LOG.d(TAG, "onNewIntent");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the fetchers run again after onPause told their tasks to exit early.
		mImageThumbFetcher.setExitTasksEarly(false);
		slideImageFetcher.setExitTasksEarly(false);
		setOverallProgressBarVisibility(toShowOverallProgressBar);
		// Reloads the item opened in the detail screen from the database, so the list row shows
		// its stored copy.
		if (0 != newsIdToUpdate) {
			sendLoadNewsItemMsg(newsIdToUpdate);
			newsIdToUpdate = 0;
		}
		isPaused = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LOG.d(TAG, "keyCode: " + keyCode + " KeyEvent: " + event.toString());
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currTime = System.currentTimeMillis();
			if (currTime > lastBackKeyClickedTime
					+ MainActivity.EXIT_INTERVAL) {
				lastBackKeyClickedTime = currTime;
				Toast.makeText(this, R.string.click_again_to_exit,
						(int) MainActivity.EXIT_INTERVAL).show();
			} else {
				finish();
			}
			// The back key is always consumed here, so the default back handling never runs.
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears any pause set during a fling, tells pending fetch tasks to stop early and writes
		// the caches out; onResume undoes the exit flag.
		mImageThumbFetcher.setPauseWork(false);
		mImageThumbFetcher.setExitTasksEarly(true);
		mImageThumbFetcher.flushCache();

		slideImageFetcher.setPauseWork(false);
		slideImageFetcher.setExitTasksEarly(true);
		slideImageFetcher.flushCache();
		isPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageThumbFetcher.closeCache();
		slideImageFetcher.closeCache();
	}

	/**
	 * Records the wanted state even while paused so onResume can apply it again. The isShown
	 * checks skip setting a visibility that already holds.
	 */
	private void setOverallProgressBarVisibility(boolean toShow) {
		LOG.d(TAG, "setOverallProgressBarVisibility " + toShow);
		toShowOverallProgressBar = toShow;
		if (toShow) {
			if (!overallProgressBar.isShown()) {
				overallProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (overallProgressBar.isShown()) {
				overallProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the dropdown menu as a bare ListView inside a fixed-width popup. A focusable popup
	 * with outside touch and a background drawable closes when the user touches outside it.
	 * Because it takes focus, its list receives the menu key, which closes it.
	 */
	private void initPopupWindowMenu(int menuViewID) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuListView = (ListView) inflater.inflate(menuViewID, null);
		int width = getResources().getDimensionPixelSize(
				R.dimen.main_menu_width);
		menuPopupWindow = new PopupWindow(menuListView, width,
				LayoutParams.WRAP_CONTENT);
		menuPopupWindow.setOutsideTouchable(true);
		menuPopupWindow.setFocusable(true);
		menuPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		menuPopupWindow.setAnimationStyle(R.style.dialog_right_top_scale_anim);
		menuPopupWindow.update();
		menuPopupWindow.setTouchable(true);
		menuListView.setFocusableInTouchMode(true);
		menuListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& menuPopupWindow.isShowing()) {
					menuPopupWindow.dismiss();
					ret = true;
				}
				return ret;
			}
		});

		menuListAdapter = new MenuListAdapter();
		// The argument is true when there is no session, so the first item offers login; otherwise
		// it offers logout.
		menuListAdapter.updateLoginItemText(!mTencent.isSessionValid());
		menuListView.setAdapter(menuListAdapter);
		menuListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Item positions are fixed: 0 log in or out, 1 manual upgrade check, 2
						// feedback, 3 about. They must match the row order in MenuListAdapter.
						if (position == 0) {
							onClickLogin();
						} else if (position == 1) {
							new UpgradeTask().execute();
						} else if (position == 2) {
							loadFeedbackActivity();
						} else if (position == 3) {
							loadAboutActivity();
						} else {
							LOG.e(TAG, "error position " + position);
						}
					}
				});
	}
	
	private void loadFeedbackActivity() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	private void loadAboutActivity() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Opens the popup below the menu icon. The offset moves it left by the menu width minus the
	 * icon width, plus a layout tweak. Example: a 48 px icon, a 300 px menu and a 10 px tweak give
	 * 48 - 300 + 10 = -242.
	 */
	private void showMainMenu() {
		if ((menuPopupWindow != null) && !menuPopupWindow.isShowing()) {
			int xOffset = menuImage.getWidth()
					- getResources().getDimensionPixelSize(
							R.dimen.main_menu_width)
					+ getResources().getDimensionPixelSize(
							R.dimen.main_menu_layout_x_offset);
			menuPopupWindow.showAsDropDown(menuImage, xOffset, 0);
		}
	}

	/**
	 * Toggles login. With no session it starts the SDK login with scope "all". On success it saves
	 * the login info, refreshes the app's user info, updates the menu and header through the
	 * handler, and posts a delayed status toast. With a session it logs out and saves the logout
	 * time.
	 */
	private void onClickLogin() {
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					LOG.d(TAG, values.toString());
					try {
						Accounts.saveQQLoginInfo(values);
						MyApp.updateTencentUserInfo();
						updateLoginItem();
						handler.sendEmptyMessageDelayed(MSG_SHOW_LOGIN_STATUS_INFO,
								SHOW_LOGIN_STATUS_INFO_DELAY);

					} catch (JSONException e) {
						LOG.e(TAG, e);
					}
				}
			};
			mTencent.login(this, "all", listener);
		} else {
			mTencent.logout(this);
			Accounts.saveQQLoginInfo(System.currentTimeMillis());
			updateLoginItem();
		}
	}

	private void loadQQLoginActivity() {
		Intent intent = new Intent(this, QQLoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Posts to the handler instead of touching views directly, and posts nothing once the activity
	 * is finishing.
	 */
	private void updateLoginItem() {
		if (!isFinishing()) {
			handler.sendEmptyMessage(MyHandler.MSG_UPDATE_LOGIN_ITEM);
		}
	}

	/**
	 * Asks the SDK for the user's profile using the current token; the reply is only logged.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					LOG.d(TAG, response.toString());
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * Asks the database handler for one stored item. The answer comes back as
	 * MSG_GLOBAL_LOAD_NEWS_ITEM, with a NewsItem or null.
	 */
	private boolean sendLoadNewsItemMsg(long newsId) {
		Message msg = new Message();
		msg.what = MSG_GLOBAL_LOAD_NEWS_ITEM;
		msg.obj = new WeakReference<MyHandler>(handler);
		Bundle bundle = new Bundle();
		bundle.putLong("newsid", newsId);
		msg.setData(bundle);
		return MyApp.getDbIoHandler().sendMessage(msg);
	}

	/**
	 * Looks through the category adapters in key order and copies the fresh fields into the first
	 * item with the same news id. It stops after the first category whose list holds that id.
	 */
	private void updateNewsItem(NewsItem item) {
		for (int i = 0; i < newsListAdapterArray.size(); i++) {
			NewsListAdapter listAdapter = newsListAdapterArray
					.get(newsListAdapterArray.keyAt(i));
			if (null != listAdapter) {
				List<NewsItem> list = listAdapter.getSrcList();
				if ((null != list) && (!list.isEmpty())) {
					NewsItem dstItem = NewsItem.getItem(list, item.getNewsId());
					if (null != dstItem) {
						dstItem.copy(item);
						listAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Thumbnails are decoded at the size of the top-image dimens. Their cache uses
	 * PERCENT_OF_MEMORY of memory and the IMAGE_CACHE_DIR directory, and the fetcher shows a
	 * placeholder while loading.
	 */
	private void initImageThumbCache() {
		mImageThumbWidth = getResources().getDimensionPixelSize(
				R.dimen.news_item_top_image_width);
		mImageThumbHeight = getResources().getDimensionPixelSize(
				R.dimen.news_item_top_image_height);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(PERCENT_OF_MEMORY);
		mImageThumbFetcher = new ImageFetcher(this, mImageThumbWidth,
				mImageThumbHeight, "news_item_title");
		mImageThumbFetcher
				.setLoadingImage(R.drawable.small_loadpic_empty_listpage);
		mImageThumbFetcher.addImageCache(getSupportFragmentManager(),
				cacheParams);
	}

	/**
	 * The server report and upgrade requests go to the protocol handler; MSG_GLOBAL_UPGRADE
	 * replies are handled in MyHandler.
	 */
	private boolean sendReportInfoToServerMsg() {
		Message msg = new Message();
		msg.what = MSG_GLOBAL_REPORT_INFO_TO_SERVER;
		msg.obj = new WeakReference<MyHandler>(handler);
		return MyApp.getProtocolHandler().sendMessage(msg);
	}

	private boolean sendGetUpgradeInfoMsg() {
		Message msg = new Message();
		msg.what = MSG_GLOBAL_UPGRADE;
		msg.obj = new WeakReference<MyHandler>(handler);
		return MyApp.getProtocolHandler().sendMessage(msg);
	}

	/**
	 * Network category request; the reply is MSG_GLOBAL_GET_CATEGORY_LIST with a status in arg1
	 * and a list in obj.
	 */
	private boolean sendGetCategoryListMsg() {
		Message msg = new Message();
		msg.what = MSG_GLOBAL_GET_CATEGORY_LIST;
		msg.obj = new WeakReference<MyHandler>(handler);
		return MyApp.getProtocolHandler().sendMessage(msg);
	}

	/**
	 * Database category request; the reply is MSG_GLOBAL_LOAD_CATEGORY_LIST, with a null or empty
	 * list when nothing is stored.
	 */
	private boolean sendLoadCategoryListMsg() {
		Message loadMsg = new Message();
		loadMsg.what = MSG_GLOBAL_LOAD_CATEGORY_LIST;
		loadMsg.obj = new WeakReference<MyHandler>(handler);
		return MyApp.getDbIoHandler().sendMessage(loadMsg);
	}

	/**
	 * Asks for the next NEWS_ITEM_LOAD_COUNT stored items of a category, starting after the ones
	 * already read. For example, after two pages of 20 the offset is 40. An unknown update time of
	 * 0 becomes Long.MAX_VALUE so that value never limits the first page.
	 */
	private boolean sendLoadNewsListMsg(int categoryId) {
		Message loadMsg = new Message();
		loadMsg.what = MSG_GLOBAL_LOAD_NEWS_LIST;
		loadMsg.obj = new WeakReference<MyHandler>(handler);
		loadMsg.arg1 = categoryId;
		loadMsg.arg2 = NEWS_ITEM_LOAD_COUNT;
		Bundle bundler = new Bundle();
		bundler.putInt("offset", newsOffsetLocalArray.get(categoryId));
		long updateTime = newsUpdateTimeLocalArray.get(categoryId);
		if (0 == updateTime) {
			updateTime = Long.MAX_VALUE;
		}
		bundler.putLong("updatetime", updateTime);
		loadMsg.setData(bundler);
		return MyApp.getDbIoHandler().sendMessage(loadMsg);
	}

	/**
	 * Carries the list itself and no reply handler; nothing in MyHandler waits for a save result.
	 */
	private boolean sendSaveNewsListMsg(List<NewsItem> newsList,
			int categoryId) {
		Message saveMsg = new Message();
		saveMsg.what = MSG_GLOBAL_SAVE_NEWS_LIST;
		saveMsg.obj = newsList;
		saveMsg.arg1 = categoryId;
		return MyApp.getDbIoHandler().sendMessage(saveMsg);
	}

	/**
	 * Network request for a category. arg2 is the count already fetched from the network, and the
	 * fixed newsListTimestamp goes in the bundle.
	 */
	private boolean sendGetNewsListMsg(int categoryId) {
		Message msg = new Message();
		msg.what = MSG_GLOBAL_GET_NEWS_LIST;
		msg.obj = new WeakReference<MyHandler>(handler);
		msg.arg1 = categoryId;
		msg.arg2 = newsOffsetArray.get(categoryId);
		Bundle bundle = new Bundle();
		bundle.putLong("timestamp", newsListTimestamp);
		msg.setData(bundle);
		return MyApp.getProtocolHandler().sendMessage(msg);
	}

	/**
	 * Posts MSG_INIT_NEWS_LIST_TOP_VIEW, which only ends the pull-refresh animation of that
	 * category's list.
	 */
	private boolean sendRefreshNewsListViewMsg(int categoryId) {
		Message msg = new Message();
		msg.what = MSG_INIT_NEWS_LIST_TOP_VIEW;
		msg.arg1 = categoryId;
		return handler.sendMessage(msg);
	}

	/**
	 * Posting, rather than switching at once, runs the switch after the current input event. The
	 * handler compares items by identity.
	 */
	private boolean sendSwitchCategoryMsg(CategoryItem categoryItem) {
		Message msg = new Message();
		msg.what = MSG_SWITCH_CATEGORY;
		msg.obj = categoryItem;
		return handler.sendMessage(msg);
	}

	/**
	 * Only highlights the strip entry; selectedCategoryItem is changed by MSG_SWITCH_CATEGORY.
	 */
	private void setSelectedCategoryItem(int index) {
		categoryListAdapter.setSelectedPosition(index);
	}

	/**
	 * Resets every per-category table to 0 or false and selects the first category, which is
	 * marked as waiting for its first list. It creates an empty adapter per category before the
	 * pager adapter, whose pages look those adapters up, then starts the first database load. The
	 * list must not be empty because item 0 is read. A changed network list comes through here
	 * again and resets all progress.
	 */
	private void firstInitCategoryList(List<CategoryItem> categoryList) {
		for (CategoryItem categoryItem : categoryList) {
			int categoryId = categoryItem.getId();
			newsOffsetArray.put(categoryId, 0);
			newsOffsetLocalArray.put(categoryId, 0);
			newsUpdateTimeLocalArray.put(categoryId, (long) 0);
			newsInitViewFlagArray.put(categoryId, false);
		}

		int index = 0;
		selectedCategoryItem = categoryList.get(index);
		categoryListAdapter.setSrcList(categoryList);
		categoryListAdapter.notifyDataSetChanged();
		setSelectedCategoryItem(index);
		newsInitViewFlagArray.put(selectedCategoryItem.getId(), true);

		for (CategoryItem categoryItem : categoryList) {
			NewsListAdapter listAdapter = new NewsListAdapter(this, null);
			newsListAdapterArray.put(categoryItem.getId(), listAdapter);
		}
		newsListViewPagerAdapter = new NewsListViewPagerAdapter();
		newsListViewPager.setAdapter(newsListViewPagerAdapter);

		sendLoadNewsListMsg(selectedCategoryItem.getId());
	}

	/**
	 * Builds the upgrade dialog from newerVerInfo. When "exists" is true, a downloaded package is
	 * offered for install. Otherwise the "desc" lines are joined into the message, and a ","
	 * suffix is used when there are none. Example: desc ["a","b"] gives the suffix
	 * ":\n\na\nb\n\n". JSON errors only log, so no dialog appears.
	 */
	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		try {
			boolean isExist = newerVerInfo.getBoolean("exists");
			String title, desc; 
			String strFormat;
			String strInfo;
			String isExistStr = "isExistStr: {0}, isExist: {1}";
			strInfo = MessageFormat.format(isExistStr, newerVerInfo.get("exists"), isExist);
			LOG.i(TAG, strInfo);
			if (isExist) {
				title = "是否现在安装 " + newerVerInfo.get("release") + " 版本";
				desc = "已下载 " + newerVerInfo.get("release") + " 最新版，建议升级到该版本！";
			} else {
				title = "版本升级";
				String verDetail ="";
				if (!newerVerInfo.isNull("desc")) {
					JSONArray features = newerVerInfo.getJSONArray("desc");
					for (int i=0; i<features.length(); i++) {
						verDetail = verDetail + features.getString(i) + "\n";
					}
				}
				String detailSuffix;
				if (TextUtils.isEmpty(verDetail)) {
					detailSuffix = ",";
				} else {
					detailSuffix = ":\n\n" + verDetail + "\n";
				}
				strFormat = "发现 {0} 最新版{1}建议更新到该版本！";
				desc = MessageFormat.format(strFormat, newerVerInfo.get("release"), detailSuffix);
			}
			builder.setTitle(title);
			builder.setMessage(desc);

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// "exists" is read again when the button is pressed, so the action follows
						// the current newerVerInfo.
						boolean isExist = newerVerInfo.getBoolean("exists");
						if (isExist) {
							String filePath =  newerVerInfo.getString("filepath");
							UpdateUtil.installApk(MainActivity.this, filePath);
						} else {
							Updater updater = new Updater(MainActivity.this);
							int versionCode = newerVerInfo.getInt("version");
							// The download file name is the package name, an underscore, the
							// version code and ".apk"; for version 12 that is "<package>_12.apk".
							String fileName = getPackageName() + "_" + Integer.toString(versionCode) + ".apk";
							boolean isNormal = updater.download(newerVerInfo.getString("url"), fileName);
							// After the download is queued, the version and download id are
							// stored. The completion receiver is registered only if no newer
							// version was flagged before.
							if (isNormal) {
								MyApp.setLatestVersionCode(versionCode);
								MyApp.setVersionDownloadId(updater.getDownloadId());
								if (!isExistNewerVer()) {
									setExistNewerVer(true);
									registerUpgradeReceiver(updater.getDownloadId());
								}
							} else {
								LOG.e(TAG, "add updater download task failed!");
							}
						}
					} catch (JSONException e) {
						LOG.e(TAG, e);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// Skips showing the dialog once the activity is finishing.
			if (!isFinishing()) {
				builder.create().show();
			}
		} catch (JSONException e) {
			LOG.e(TAG, e);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Turns horizontal flings into category changes with wrap-around; with 5 categories, a left
	 * fling at index 4 goes to 0 and a right fling at 0 goes to 4. onDown returns true so the
	 * detector keeps following the gesture. onFling returns false so the event is not consumed. It
	 * highlights the strip and posts a switch without moving the pager.
	 */
	private class NewsListGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		private Context context;

		NewsListGestureListener(Context context) {
			this.context = context;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isToFling = false;
			int index = 0;
			CategoryItem selectedCategory;
			int status = GestureUtil.getFlingStatus(e1, e2, velocityX, velocityY);
			// A left fling moves to the next category, a right fling to the previous one.
			if (GestureUtil.FLING_LEFT == status) {
				if (null != selectedCategoryItem) {
					isToFling = true;
					int indexCur = categoryListAdapter.getSrcList().indexOf(
							selectedCategoryItem);
					if (indexCur < categoryListAdapter.getCount() - 1) {
						index = indexCur + 1;
					} else {
						index = 0;
					}
				}
			} else if (GestureUtil.FLING_RIGHT == status) {
				if (null != selectedCategoryItem) {
					isToFling = true;
					int indexCur = categoryListAdapter.getSrcList().indexOf(
							selectedCategoryItem);
					if (indexCur > 0) {
						index = indexCur - 1;
					} else {
						index = categoryListAdapter.getCount() - 1;
					}
				}
			}
			if (isToFling) {
				setSelectedCategoryItem(index);
				selectedCategory = (CategoryItem) categoryListAdapter
						.getItem(index);
				sendSwitchCategoryMsg(selectedCategory);
			}
			return false;
		}
	}

	/**
	 * Moves the pager and posts a switch. The pager's own onPageSelected may post the same item,
	 * and MSG_SWITCH_CATEGORY then logs that second switch as a duplicate.
	 */
	private class CategoryListOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CategoryItem categoryItem = (CategoryItem) categoryListAdapter
					.getItem(position);
			LOG.i(TAG, "CategoryListOnItemClickListener onItemClick!");
			newsListViewPager.setCurrentItem(position);
			sendSwitchCategoryMsg(categoryItem);
		}
	}

	private class NewsListOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		public NewsListOnPageChangeListener() {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Pager pages and categories share indexes, because getCount and instantiateItem both read
		 * the category adapter.
		 */
		@Override
		public void onPageSelected(int position) {
			CategoryItem categoryItem = (CategoryItem) categoryListAdapter
					.getItem(position);
			setSelectedCategoryItem(position);
			sendSwitchCategoryMsg(categoryItem);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	class NewsListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
			case SCROLL_STATE_FLING:
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if ((0 != totalItemCount) && (visibleItemCount < totalItemCount)
					&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {
			}
		}
	}

	/**
	 * Manual upgrade check from the menu. Upgrade runs off the main thread. With a null result,
	 * the toast says already latest when connected and network unavailable otherwise.
	 */
	class UpgradeTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			Upgrade upgrade = new Upgrade(MainActivity.this);
			boolean isHasUpdate = upgrade.getUpgradeVersionInfo();
			if (isHasUpdate) {
				return upgrade.getNewerVersionInfo();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (!isFinishing()) {
				if (null != result) {
					newerVerInfo = result;
					showUpdateDialog();
				} else {
					int strId;
					if (NetUtil.isNetworkConnected()) {
						strId = R.string.upgrade_already_latest;
					} else {
						strId = R.string.network_unavailable;
					}
					Toast.makeText(MainActivity.this, strId, Toast.LENGTH_LONG).show();
					LOG.d(TAG, getResources().getString(strId));
				}
			}
		}

	}

	/**
	 * One page per category, each a pull-to-refresh list with an optional slide header. Slide
	 * adapters are held weakly, keyed by category id, so MSG_GLOBAL_DOWNLOAD_NEWS_IMAGE can reach
	 * a live slide page without keeping destroyed pages in memory.
	 */
	private class NewsListViewPagerAdapter extends PagerAdapter {
		private SparseArray<WeakReference<SlidePagerAdapter>> slidePagerAdapterWeakRefArray;

		public NewsListViewPagerAdapter() {
			slidePagerAdapterWeakRefArray = new SparseArray<WeakReference<SlidePagerAdapter>>();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Context context = container.getContext();
			boolean hasSlide = false;
			PullToRefreshListView plv = (PullToRefreshListView) LayoutInflater
					.from(context).inflate(R.layout.layout_news_listview_in_viewpager, container, false);
			plv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					// Thumbnail loading pauses during a fling only before Honeycomb, and resumes
					// in any other scroll state.
					if (scrollState == SCROLL_STATE_FLING) {
						if (!Utils.hasHoneycomb()) {
							mImageThumbFetcher.setPauseWork(true);
						}
					} else {
						mImageThumbFetcher.setPauseWork(false);
					}
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, 
						int visibleItemCount, int totalItemCount) {}
			});
			CategoryItem item = categoryListAdapter.getSrcList().get(position);
			List<NewsItem> slideList = item.getSlideList();
			if ((null != slideList) && !slideList.isEmpty()) {
				hasSlide = true;
			}
			if (hasSlide) {
				ListView lv = plv.getRefreshableView();
				View headerView = LayoutInflater.from(context).inflate(
						R.layout.layout_slide, lv, false);
				// The header is added before setAdapter below; older ListView versions accept
				// headers only before an adapter is set.
				lv.addHeaderView(headerView, null, false);
				ViewPagerChild slideViewPager = (ViewPagerChild) headerView
						.findViewById(R.id.slide_item_container);
				HorizontalListView slideListIndicator = (HorizontalListView) headerView
						.findViewById(R.id.slide_list_indicator);
				TextView slideItemTitle = (TextView) headerView
						.findViewById(R.id.slide_item_title);
				slideViewPager
						.setOnInterceptTouchSkipSwitchListener(newsListViewPager);
				SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter(
						slideList);
				slideViewPager.setAdapter(slidePagerAdapter);
				// A page built again for the same category replaces the earlier weak reference.
				slidePagerAdapterWeakRefArray.put(item.getId(),
						new WeakReference<SlidePagerAdapter>(slidePagerAdapter));

				SlideListIndicatorAdapter slideListIndicatorAdapter = new SlideListIndicatorAdapter(
						context, slideList.size());
				slideListIndicator.setAdapter(slideListIndicatorAdapter);
				int initPosition = 0;
				slideItemTitle.setText(slideList.get(initPosition).getTitle());
				slideViewPager
						.setOnPageChangeListener(new SlideListOnPageChangeListener(
								slideList, slideListIndicatorAdapter,
								slideItemTitle));
				slideViewPager
						.setOnSingleTouchListener(new SlideListOnItemClickListener(
								slideList));
			}

			// The same adapter is reused each time this page is built, so loaded items survive
			// page destruction.
			NewsListAdapter adapter = newsListAdapterArray.get(item.getId());
			plv.setAdapter(adapter);
			// onRefresh works on selectedCategoryItem, not on the category of this page.
			plv.setOnRefreshListener(MainActivity.this);
			plv.setOnItemClickListener(new NewsListOnItemClickListener());
			container.addView(plv, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			return plv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the category's adapter and data stay in
			// newsListAdapterArray.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return categoryListAdapter.getCount();
		}

		public SparseArray<WeakReference<SlidePagerAdapter>> getSlidePagerAdapterWeakRefArray() {
			return this.slidePagerAdapterWeakRefArray;
		}
	}

	/**
	 * Reads the item through parent.getAdapter(), whose positions already count the list's header
	 * views. It records the id so onResume can reload the item after the detail screen.
	 */
	private class NewsListOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NewsItem newsItem = (NewsItem) parent.getAdapter().getItem(position);
			newsIdToUpdate = newsItem.getNewsId();
			loadNewsDetail(newsItem);
		}
	}

	private class SlideListOnItemClickListener implements
			ViewPagerChild.OnSingleTouchListener {
		private List<NewsItem> slideList;

		public SlideListOnItemClickListener(List<NewsItem> slideList) {
			this.slideList = slideList;
		}

		/**
		 * position is the slide index inside slideList.
		 */
		@Override
		public void onSingleTouch(int position) {
			loadNewsDetail(slideList.get(position));
		}
	}

	private class SlideListOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		private List<NewsItem> slideList;
		private SlideListIndicatorAdapter slideListIndicatorAdapter;
		private TextView slideItemTitle;

		public SlideListOnPageChangeListener(
				List<NewsItem> slideList,
				SlideListIndicatorAdapter slideListIndicatorAdapter,
				TextView slideItemTitle) {
			super();
			this.slideList = slideList;
			this.slideListIndicatorAdapter = slideListIndicatorAdapter;
			this.slideItemTitle = slideItemTitle;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Keeps the title and the indicator dot in step with the visible slide.
		 */
		@Override
		public void onPageSelected(int position) {
			NewsItem slideItem = slideList.get(position);
			slideItemTitle.setText(slideItem.getTitle());
			slideListIndicatorAdapter.setSelectedPosition(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Opens the detail screen with the item passed as the "item" extra.
	 */
	private void loadNewsDetail(NewsItem newsItem) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("item", newsItem);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * A pull from the top asks the network for newer items; a pull from the bottom reads the next
	 * database page. The view is stored first so the reply can end its animation.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		int categoryId = selectedCategoryItem.getId();
		pullToRefreshListViewArray.put(categoryId, refreshView);
		PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
			sendGetNewsListMsg(categoryId);
		} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			sendLoadNewsListMsg(categoryId);
		} else {
			String strFormat = "mode {0} is invalid!";
			String strInfo = MessageFormat.format(strFormat, mode.toString());
			LOG.e(TAG, strInfo);
		}
	}
	
	/**
	 * Created in onCreate on the main thread, so every reply here runs on the main looper and may
	 * touch views.
	 */
	class MyHandler extends Handler {
		public static final int MSG_UPDATE_LOGIN_ITEM = 10027;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Database categories. Stored data initialises the screen at once, and the network is
			// still asked when online so MSG_GLOBAL_GET_CATEGORY_LIST can compare lists. Offline,
			// a toast shows and the progress bar hides.
			case MSG_GLOBAL_LOAD_CATEGORY_LIST: {
				List<CategoryItem> categoryList = (List<CategoryItem>) msg.obj;
				if ((null != categoryList) && !categoryList.isEmpty()) {
					LOG.i(TAG, "Load category list succuess.");
					firstInitCategoryList(categoryList);
				} else {
					LOG.i(TAG, "Load category list failed, no data in local!");
				}
				if (NetUtil.isNetworkConnected()) {
					sendGetCategoryListMsg();
				} else {
					Toast.makeText(MainActivity.this, R.string.no_network,
							Toast.LENGTH_LONG).show();
					setOverallProgressBarVisibility(false);
				}
			}
				break;

			case MSG_SWITCH_CATEGORY: {
				CategoryItem categoryItem = (CategoryItem) msg.obj;
				// Identity comparison, so posting the already selected item does nothing.
				if (selectedCategoryItem != categoryItem) {
					selectedCategoryItem = categoryItem;
					int categoryId = selectedCategoryItem.getId();
					NewsListAdapter listAdapter = newsListAdapterArray
							.get(categoryId);
					if ((null == listAdapter.getSrcList())
							|| (null == listAdapter.getSrcList())) {
						// A category with no list yet is treated as a first load. Otherwise its
						// data is shown again and any leftover refresh animation is ended.
						newsInitViewFlagArray.put(categoryId, true);
						sendLoadNewsListMsg(categoryId);
					} else {
						listAdapter.notifyDataSetChanged();
						sendRefreshNewsListViewMsg(categoryId);
					}
				} else {
					LOG.d(TAG, "Duplicated switch category!");
				}
			}
				break;

			case MSG_INIT_SELECTED_CATEGORY_ITEM: {
				int index = msg.arg1;
				// getChildAt counts only the child views currently laid out, so an index off
				// screen gives null.
				View childView = categoryListView.getChildAt(index);
				if (null != childView) {
					boolean rtn = childView.requestFocus();
					LOG.i(TAG,
							"init categoryListView "
									+ (rtn ? "success" : "failed"));
				} else {
					LOG.i(TAG, "init categoryListView failed!");
				}
			}
				break;

			case MSG_GLOBAL_LOAD_NEWS_LIST: {
				List<NewsItem> list = (List<NewsItem>) msg.obj;
				int categoryId = msg.arg1;
				int listSize = 0;
				String strFormat;
				String strInfo;
				if ((null != list) && !list.isEmpty()) {
					listSize = list.size();
				}
				strFormat = "load news list size {0} with categoryId {1}.";
				strInfo = MessageFormat.format(strFormat, listSize, categoryId);
				LOG.i(TAG, strInfo);
				if ((null != list) && !list.isEmpty()) {
					// The first non-empty page of a category sets the update-time bound to the
					// page's largest update time and hides the overall progress bar.
					if (newsInitViewFlagArray.get(categoryId)) {
						newsInitViewFlagArray.put(categoryId, false);
						newsUpdateTimeLocalArray.put(categoryId,
								NewsItem.getMaxUpdateTime(list));
						setOverallProgressBarVisibility(false);
					}
					// The local offset grows by the page size, for example 0, then 20, then 40.
					int offset = newsOffsetLocalArray.get(categoryId);
					offset += list.size();
					newsOffsetLocalArray.put(categoryId, offset);
					NewsListAdapter listAdapter = newsListAdapterArray
							.get(categoryId);
					if (null == listAdapter.getSrcList()) {
						listAdapter.setSrcList(list);
						listAdapter.notifyDataSetChanged();
						if (selectedCategoryItem.getId() != categoryId) {
							strFormat = "Original category is {0}, but current category is {1}!";
							strInfo = MessageFormat.format(strFormat,
									categoryId, selectedCategoryItem.getId());
							LOG.e(TAG, strInfo);
						}
						sendRefreshNewsListViewMsg(categoryId);
					} else {
						List<NewsItem> oriList = listAdapter.getSrcList();
						// The return value is not used, so the adapter's own list is extended in
						// place; the same applies to joinListToBegin below.
						NewsItem.joinListToEnd(oriList, list);
						listAdapter.notifyDataSetChanged();
						if (selectedCategoryItem.getId() != categoryId) {
							strFormat = "Original category is {0}, but current category is {1}!";
							strInfo = MessageFormat.format(strFormat, categoryId,
									selectedCategoryItem.getId());
							LOG.e(TAG, strInfo);
						}
						sendRefreshNewsListViewMsg(categoryId);
					}
				} else {
					// An empty first database load falls back to the network when connected and
					// otherwise hides the progress bar. Either way, the first-load flag is
					// cleared.
					if (newsInitViewFlagArray.get(categoryId)) {
						if (NetUtil.isNetworkConnected()) {
							sendGetNewsListMsg(categoryId);
						} else {
							setOverallProgressBarVisibility(false);
						}
						newsInitViewFlagArray.put(categoryId, false);
					} else {
						LOG.i(TAG, "Load empty news list!");
						sendRefreshNewsListViewMsg(categoryId);
					}
				}
			}
				break;

			// Network news result. arg1 holds the status, arg2 the category id and obj the items.
			// New items advance the network offset and are shown, then saved to the database.
			case MSG_GLOBAL_GET_NEWS_LIST: {
				int result = msg.arg1;
				if (STATUS_SUCCESS == result) {
					List<NewsItem> newsList = (List<NewsItem>) msg.obj;
					int categoryId = msg.arg2;
					if (!newsList.isEmpty()) {
						LOG.i(TAG, "get news list success.");
						int offset = newsOffsetArray.get(categoryId);
						offset += newsList.size();
						newsOffsetArray.put(categoryId, offset);
						NewsListAdapter listAdapter = newsListAdapterArray
								.get(categoryId);
						List<NewsItem> newsListToSave;
						if (null == listAdapter.getSrcList()) {
							// Only a category with no known update time takes the network page's
							// smallest update time.
							if (0 == newsUpdateTimeLocalArray.get(categoryId)) {
								newsUpdateTimeLocalArray.put(categoryId,
										NewsItem.getMinUpdateTime(newsList));
							}
							// The copy keeps the list sent to the database apart from the
							// adapter's list, which later joins change in place.
							newsListToSave = new ArrayList<NewsItem>(newsList);
							listAdapter.setSrcList(newsList);
							listAdapter.notifyDataSetChanged();
							if (selectedCategoryItem.getId() != categoryId) {
								String strFormat = "Original category is {0}, but current category is {1}!";
								String strInfo = MessageFormat.format(strFormat,
										categoryId, selectedCategoryItem.getId());
								LOG.e(TAG, strInfo);
							}
							sendRefreshNewsListViewMsg(categoryId);
							setOverallProgressBarVisibility(false);
						} else {
							newsListToSave = newsList;
							List<NewsItem> oriList = listAdapter.getSrcList();
							// The newer network items go in front of what the list already shows.
							NewsItem.joinListToBegin(oriList, newsList);
							listAdapter.notifyDataSetChanged();
							if (selectedCategoryItem.getId() != categoryId) {
								String strFormat = "Original category is {0}, but current category is {1}!";
								String strInfo = MessageFormat.format(strFormat,
										categoryId, selectedCategoryItem.getId());
								LOG.e(TAG, strInfo);
							}
							sendRefreshNewsListViewMsg(categoryId);
						}
						sendSaveNewsListMsg(newsListToSave, categoryId);
					} else {
						LOG.e(TAG, "Get empty news list!");
						sendRefreshNewsListViewMsg(categoryId);
					}
				} else {
					int categoryId = msg.arg2;
					LOG.d(TAG, "get news list failed!");
					sendRefreshNewsListViewMsg(categoryId);
				}
			}
				break;

			// Null when this category has never been pulled; then there is no animation to end.
			case MSG_INIT_NEWS_LIST_TOP_VIEW: {
				int categoryId = msg.arg1;
				PullToRefreshBase<ListView> pullListView = pullToRefreshListViewArray
						.get(categoryId);
				if (null != pullListView) {
					pullListView.onRefreshComplete();
				}
			}
				break;

			case MSG_INIT_NEWS_LIST_BOTTOM_VIEW:
				break;

			case MSG_SHOW_STRING_INFO: {
				String info = (String) msg.obj;
				Toast.makeText(MainActivity.this, info, Toast.LENGTH_LONG)
						.show();
			}
				break;

			// After login or logout, updates the menu text and header, then falls through to the
			// status toast.
			case MSG_UPDATE_LOGIN_ITEM:
				boolean isLogined = mTencent.isSessionValid();
				menuListAdapter.updateLoginItemText(!isLogined);
				menuListAdapter.notifyDataSetChanged();
				if (isLogined) {
					headLayout.setBackgroundResource(R.drawable.head_lift_normal);
				} else {
					headLayout.setBackgroundResource(R.drawable.head_lift_empty);
				}
				// fallthrough
			case MSG_SHOW_LOGIN_STATUS_INFO:
				// The status toast shows only while this activity is paused.
				if (isPaused) {
					Toast.makeText(MainActivity.this, R.string.login_status_clarification,
							Toast.LENGTH_LONG).show();
				}
				break;

			// The database reply puts the NewsItem in obj, in place of the WeakReference that the
			// request carried there.
			case MSG_GLOBAL_LOAD_NEWS_ITEM:
				NewsItem item = (NewsItem) msg.obj;
				// null when the item is not stored
				if (item != null) {
					updateNewsItem(item);
				}
				break;

			case MSG_GLOBAL_GET_CATEGORY_LIST: {
				int result = msg.arg1;
				if (STATUS_SUCCESS == result) {
					LOG.i(TAG, "get category list from network success.");
					List<CategoryItem> categoryList = (List<CategoryItem>) msg.obj;
					List<CategoryItem> oriList = categoryListAdapter.getSrcList();
					// List.equals compares item by item through CategoryItem.equals. Equal lists
					// leave the screen as it is.
					if ((null != oriList)
							&& categoryList.equals(oriList)) {
						// network list matches the local one
						return;
					}
					if (null == oriList) {
						LOG.i(TAG, "No local category list.");
					} else {
						LOG.i(TAG, "Local category list not equals network.");
					}

					// A changed list is saved and the whole screen is rebuilt, which resets every
					// per-category offset and flag.
					Message saveMsg = new Message();
					saveMsg.what = MSG_GLOBAL_SAVE_CATEGORY_LIST;
					saveMsg.obj = categoryList;
					MyApp.getDbIoHandler().sendMessage(saveMsg);
					firstInitCategoryList(categoryList);
				} else {
					LOG.d(TAG, "get category list failed!");
					// The failure toast shows only when no category list is loaded at all.
					if (null == categoryListAdapter.getSrcList()) {
						Toast.makeText(MainActivity.this, 
								R.string.category_list_load_failed, Toast.LENGTH_LONG)
								.show();
					}
					setOverallProgressBarVisibility(false);
				}
			}
				break;

			// A finished image download. For a slide image, the slide whose middle images, or
			// thumbs when it has no middle images, hold the same URI gets its view set from the
			// local file. For a list image, the category adapter is told to rebind its rows.
			case MSG_GLOBAL_DOWNLOAD_NEWS_IMAGE: {
				ImageInfo imgInfo = (ImageInfo) msg.obj;
				int categoryId = msg.arg1;
				Bundle bundle = msg.getData();
				boolean isSlide = bundle.getBoolean("isSlide");
				if (isSlide) {
					if (null != newsListViewPagerAdapter) {
						WeakReference<SlidePagerAdapter> weakRef = newsListViewPagerAdapter
								.getSlidePagerAdapterWeakRefArray().get(
										categoryId);
						if (null != weakRef) {
							SlidePagerAdapter slidePagerAdapter = weakRef.get();
							if (null != slidePagerAdapter) {
								int position = INDEX_INVALID;
								List<NewsItem> slideList = slidePagerAdapter
										.getSlideList();
								boolean isFound = false;
								for (int i = 0; i < slideList.size(); i++) {
									NewsItem newsItem = slideList.get(i);
									List<ImageInfo> imgInfoList = newsItem
											.getMiddleImageInfoList();
									if ((null == imgInfoList)
											|| imgInfoList.isEmpty()) {
										imgInfoList = newsItem.getThumbImageInfoList();
									}
									for (ImageInfo info : imgInfoList) {
										if (info.getUri().equals(
												imgInfo.getUri())) {
											position = i;
											isFound = true;
											break;
										}
									}
									if (isFound) {
										break;
									}
								}
								if (isFound) {
									SlidePagerAdapter.ViewHolder viewHolder = (SlidePagerAdapter.ViewHolder) slidePagerAdapter
											.getViewHolderArray()
											.get(position);
									if (null != viewHolder) {
										viewHolder.getSlideImage().setImageURI(
												Uri.parse(imgInfo.getLocalPath()));
									}
								}
							}
						}
					}
				} else {
					NewsListAdapter adapter = newsListAdapterArray
							.get(categoryId);
					if (null == adapter) {
						// With no adapter for the category the handler returns at once, so the log
						// below is skipped.
						return;
					} else {
						adapter.notifyDataSetChanged();
					}
				}

				String strFormat, strInfo;
				if (null != selectedCategoryItem
						&& categoryId == selectedCategoryItem.getId()) {
					strFormat = "Downloaded image {0} and to update!";
				} else {
					strFormat = "Downloaded image but category item not init or already switched!";
				}
				strInfo = MessageFormat.format(strFormat, imgInfo.getUri());
				LOG.i(TAG, strInfo);
			}
				break;

			// Automatic upgrade reply from the daily check; the same dialog as the manual check is
			// shown.
			case MSG_GLOBAL_UPGRADE:
				newerVerInfo = (JSONObject) msg.obj;
				showUpdateDialog();
				break;

			default:
				break;
			}
		}
	}

	public MyHandler getHandler() {
		return handler;
	}

	public ImageFetcher getImageThumbFetcher() {
		return mImageThumbFetcher;
	}

	public FileFetcher getSlideImageFetcher() {
		return slideImageFetcher;
	}
	
	/**
	 * Casts each completed SDK response to a JSONObject and passes it to doComplete, which does
	 * nothing unless overridden. Errors and cancels are only logged.
	 */
	private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        	LOG.e(TAG, e.errorDetail);
        }

        @Override
        public void onCancel() {
        	LOG.d(TAG, "onCancel: ");
        }
    }
	
}
