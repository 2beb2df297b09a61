/*
 * Shows one news item as a web page stacked above a list of related information and comments,
 * inside a ScrollViewEx. Both views come from fragments that are added once and reused when the
 * screen is recreated. After setup, a message to its own main-thread handler connects the scroll
 * view with the fragments' web view and list, so over-scrolling moves between them. The toolbar
 * opens CommentActivity for a result and refreshes comments when the send succeeded. Closing
 * returns whether the news item was updated, and opening from a notification brings MainActivity
 * up first.
 */
package com.fennotix.gamenews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.common.util.ShareUtil;
import com.fennotix.common.view.ListViewExV9;
import com.fennotix.common.view.OnFlingAction;
import com.fennotix.common.view.SwipeOverlayFrameLayout;
import com.fennotix.common.view.WebViewExV9;
import com.fennotix.gamenews.entity.NewsContent;
import com.fennotix.gamenews.entity.NewsItem;

public class DetailActivity extends BaseActivity implements OnFlingAction {

	public final static String TAG = DetailActivity.class.getSimpleName();

	View rootView;
	View notifyView;
	TextView notifyViewText;
	TextView notifyViewCancel;
	View titleBar;
	View commentBar;
	View actionRepostView;
	View actionFavorView;
	View actionWriteView;
	View actionNextView;
	View actionPreviousView;
	View actionReportView;
	private View actionCommentView;
	/**
	 * Only message code handled by MyHandler; it triggers the scroll-view wiring.
	 */
	public static final int MSG_CONNECT_SCROLLVIEW_AND_CHILDREN = 1;
	private MyHandler handler;

	ScrollViewEx detailScrollView;
	FrameLayout customViewLayout;
	/**
	 * Key used both in the launching intent and in the saved state.
	 */
	protected static final String NOTIFICATION_FLAG = "isnotification";
    private boolean isNotification = false;


	private NewsItem newsItem;

	TextView backTextView;
	TextView titleTextView;
	TextView topCommentView;
	private TextView commentCountView;

	private BrowserFragment browserFragment;
	private RelatedInfoFragment relatedFragment;

	/**
	 * Request code for CommentActivity, checked again in onActivityResult.
	 */
	public static final int REQUEST_CODE_COMMENT_WRITING = 1;

	SwipeOverlayFrameLayout swipeOverlayLayout;
    static final boolean isExistToolbar = false;
    private View toolbarDivider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);

		// Built on the main thread, so its messages run there after onCreate returns.
		handler = new MyHandler();
		if (savedInstanceState != null) {
            // Only sets a value if the key is present; initView may still replace it from the
            // intent extras.
            isNotification = savedInstanceState.getBoolean(NOTIFICATION_FLAG);
		}

		initView();
	}

	protected void initView() {
		notifyView = findViewById(R.id.notify_view);
		notifyViewText = (TextView) findViewById(R.id.notify_view_text);
		notifyViewCancel = (TextView) findViewById(R.id.notify_view_cancel);
		customViewLayout = (FrameLayout) findViewById(R.id.customview_layout);

		rootView = findViewById(R.id.root_view);
		titleBar = findViewById(R.id.title_bar);
        backTextView = (TextView) titleBar.findViewById(R.id.back);
		titleTextView = (TextView) titleBar.findViewById(R.id.title);
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                gobackOrToMainActivity(isNotification);
			}
		});

		actionRepostView = titleBar.findViewById(R.id.share);
		actionRepostView.setOnClickListener(new RepostOnClickListener());
		actionFavorView = titleBar.findViewById(R.id.collect);

		commentBar = findViewById(R.id.tool_bar);
		actionWriteView = commentBar.findViewById(R.id.action_write);
		actionCommentView = commentBar.findViewById(R.id.action_comment);
        commentCountView = (TextView) commentBar.findViewById(R.id.action_comment_count);

		actionWriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing needs both a network connection and a valid login session; otherwise a
				// toast says which one is missing.
				if (NetUtil.isNetworkConnected()) {
					if (MyApp.getTencentInstance().isSessionValid()) {
                        loadCommentActivity();
					} else {
						Toast.makeText(DetailActivity.this,
								R.string.login_please, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(DetailActivity.this, R.string.no_network,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		actionCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment button flips the scroll view between its upper and lower parts.
				detailScrollView.switchUpDown();
			}
		});

        detailScrollView = (ScrollViewEx) findViewById(R.id.detail_scrollview);

		swipeOverlayLayout = (SwipeOverlayFrameLayout) findViewById(R.id.swipe_overlay);
		swipeOverlayLayout.setVisibility(View.VISIBLE);
		swipeOverlayLayout.setOnSwipeListener(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry the item under "item", or the calls below fail on null.
		newsItem = (NewsItem) bundle.get("item");
		// When the intent carries the flag it takes the place of the value restored from saved
		// state.
		if (bundle.containsKey(NOTIFICATION_FLAG)) {
            isNotification = bundle.getBoolean(NOTIFICATION_FLAG);
		}

		backTextView.setText("");
		titleTextView.setText(newsItem.getSourceLabel());
        commentCountView.setText(Long.toString(newsItem.getCommentCount()));

		// A recreated screen gets its fragments back from the saved state.
		browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.top_webview_frame);
		if (browserFragment != null) {
			relatedFragment = (RelatedInfoFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_listview_frame);
			browserFragment.setAttached(true);
		} else {
			browserFragment = new BrowserFragment();
			relatedFragment = new RelatedInfoFragment();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.top_webview_frame, browserFragment);
			browserFragment.setAttached(true);
			transaction.add(R.id.bottom_listview_frame, relatedFragment);
			transaction.commit();
		}

		// Wiring is posted instead of done now, so the handler runs it on a later pass of the main
		// loop, after the fragment transaction.
		handler.sendEmptyMessage(MSG_CONNECT_SCROLLVIEW_AND_CHILDREN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
		switch (requestCode) {
		case REQUEST_CODE_COMMENT_WRITING:
			// Only a successful send reloads the latest comments; a failed one leaves the list as
			// it is.
			if (resultCode == STATUS_SUCCESS) {
				relatedFragment.refreshLatestComments();
			}
			break;

		default:
			LOG.e(TAG, "requestCode: " + requestCode);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putBoolean(NOTIFICATION_FLAG, isNotification);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Callbacks are removed on pause so no pending scroll action runs while the screen is
		// hidden.
		browserFragment.getWebView().removeScrollToBottomCallback();
		detailScrollView.removeScrollToMiddleCallback();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// The caller always gets RESULT_OK; the updated item is attached only when the fragment
		// reports a change.
		boolean isUpdated = relatedFragment.isNewsItemUpdated();
		intent.putExtra("isupdated", isUpdated);
		if (isUpdated) {
			intent.putExtra("newsitem", newsItem);
		}
		setResult(RESULT_OK, intent);
		super.finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

	public NewsItem getNewsItem() {
		return newsItem;
	}

	public void setNewsItem(NewsItem newsItem) {
		this.newsItem = newsItem;
	}

	public ScrollViewEx getDetailPage() {
		return detailScrollView;
	}

	public void setDetailPage(ScrollViewEx detailPage) {
		this.detailScrollView = detailPage;
	}

	public TextView getCommentCountView() {
		return commentCountView;
	}

	@Override
	public boolean onFlingRight() {
        // A right swipe acts like the back button; returning true marks the fling as consumed.
        gobackOrToMainActivity(isNotification);
		return true;
	}

	@Override
	public boolean onFlingLeft() {
		// Left swipes are not handled.
		return false;
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_CONNECT_SCROLLVIEW_AND_CHILDREN:
				WebViewExV9 webView = browserFragment.getWebView();
				// The scroll view listens for over-scroll from both children so it can hand
				// scrolling from one to the other.
				webView.setOnOverScrolledActionListener(detailScrollView);
				detailScrollView.setWebView(webView);

				ListView listView = relatedFragment.getRootListView();
				// Only the extended list type reports over-scroll; a plain ListView is still
				// registered, but without that listener.
				if (listView instanceof ListViewExV9) {
					ListViewExV9 listViewV9 = (ListViewExV9) listView;
					listViewV9.setOnOverScrolledActionListener(detailScrollView);
				}
				detailScrollView.setRelatedListView(listView);
				detailScrollView.setRelatedListViewHeader(relatedFragment.getHeaderView());
				break;
			}
		}
	}

	private class RepostOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NewsContent newsContent = browserFragment.getNewsContent();
			if (newsContent != null) {
				String title = getResources().getString(R.string.app_name);
				String subject = newsContent.getTitle();
				String content = newsContent.getSrcUrl();
				ShareUtil.showShareUI(DetailActivity.this, title, subject, content);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LOG.d(TAG, "keyCode: " + keyCode + " KeyEvent: " + event.toString());
        boolean handled;
		// Back from a notification goes through the same path as the back button; other keys use
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isNotification ) {
            gobackOrToMainActivity(isNotification);
            handled = true;
		} else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
	}

    /**
     * When opened from a notification, starts MainActivity before finishing.
     */
    private void gobackOrToMainActivity(boolean isNotification) {
        if(isNotification) {
            Intent intent = new Intent(this, MainActivity.class);
            // A new task flag is needed because the start goes through the application context,
            // not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        finish();
    }

    private void loadCommentActivity() {
		Intent intent = new Intent(this, CommentActivity.class);
		// The id goes in under "newsid", the key CommentActivity reads.
		intent.putExtra("newsid", newsItem.getNewsId());
		startActivityForResult(intent, REQUEST_CODE_COMMENT_WRITING);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
}
