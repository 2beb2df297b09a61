/*
 * Drives the related-info part of a news detail screen. The list header shows the digg and bury
 * counts, and the list below shows latest and hot comments. After onCreateView builds the views,
 * onActivityCreated takes the NewsItem from the host DetailActivity and starts background tasks.
 * Those tasks fetch the counts and the first page of each comment list. Both comment lists page by
 * an offset plus one shared timestamp; the timestamp and both offsets are saved across instance
 * state. Every count change is written into the shared NewsItem and then handed to the app's
 * database handler.
 */
package com.fennotix.gamenews;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.common.base.HttpRequestUtil;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.gamenews.adapter.RelatedListAdapter;
import com.fennotix.gamenews.entity.CommentItem;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.entity.NewsRelatedInfo;
import com.fennotix.gamenews.protocol.Communication;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedInfoFragment extends Fragment {
	/*
	 * log
	 */
	public static final String TAG = RelatedInfoFragment.class.getSimpleName();

	/*
	 * data
	 */
	private static final String HOT_COMMENT_OFFSET_FLAG = "hot_comment_offset";
	/**
	 * Bundle keys for the timestamp and the two offsets saved by onSaveInstanceState.
	 */
	private static final String COMMENT_OFFSET_FLAG = "comment_offset";
	private static final String TIMESTAMP_FLAG = "timestamp";

	public static final int COMMENT_ITEM_LOAD_COUNT = 5;

	/**
	 * Server time in seconds, sent with every latest and hot comment request so that paging stays
	 * anchored; it is reset only by refreshLatestComments.
	 */
	private long timestamp;

	/**
	 * Number of latest comments received so far. Each successful page adds its size, and the next
	 * request starts there.
	 */
	private int commentOffset;
	private int hotCommentOffset;

	/**
	 * These flags let the first empty page of each list pass without the "no more comments" toast.
	 */
	private boolean isFirstPullingHotComment = true;
	private boolean isFirstPullingLatestComment = true;

	private DetailActivity rootActivity;

	/**
	 * Set by updateNewsItem and read through isNewsItemUpdated().
	 */
	private boolean isNewsItemUpdated = false;

	/*
	 * UI
	 */
	private ListView relatedListView;
	private RelatedListAdapter relatedListAdapter;

	private LinearLayout diggLayout;
	private TextView diggTextView;
	private LinearLayout buryLayout;
	private TextView buryTextView;

	private View headerView;

	/*
	 * 这些是主要是异步更新UI用的
	 */
	public static final int MSG_INIT_HOT_COMMENT_BOTTOM_VIEW_CLICK_LISTENER = 1;
	/**
	 * Built with no looper argument, so it is bound to the looper of the thread that creates the
	 * fragment. Others get it through getHandler() and post
	 * MSG_INIT_HOT_COMMENT_BOTTOM_VIEW_CLICK_LISTENER once the adapter's hot comment view exists.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_HOT_COMMENT_BOTTOM_VIEW_CLICK_LISTENER:
				LOG.d(TAG, "get MSG_INIT_HOT_COMMENT_BOTTOM_VIEW_CLICK_LISTENER");
				relatedListAdapter.getHotCommentView().getHolder().getBottomView()
						.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (NetUtil.isNetworkConnected()) {
							// The task reads hotCommentOffset, so each tap fetches the page after
							// those already shown.
							new HotCommentTask().execute(Long.toString(newsItem.getNewsId()));
						}
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail_related, container, false);
		relatedListView = (ListView) view.findViewById(R.id.related_list_view);

		// The list is passed as parent only to get layout params. Nothing is attached here, and
		// addHeaderView with false makes the header unselectable.
		headerView = inflater.inflate(R.layout.detail_info, relatedListView, false);
		relatedListView.addHeaderView(headerView, null, false);

		relatedListAdapter = new RelatedListAdapter(this);
		relatedListView.setAdapter(relatedListAdapter);

		relatedListView.setOnScrollListener(new RelatedListViewOnScrollListener());

		// The vote controls are looked up in the header, not in the fragment root.
		diggLayout = (LinearLayout) headerView.findViewById(R.id.detail_digg);
		diggTextView = (TextView) headerView.findViewById(R.id.detail_digg_text);
		buryLayout = (LinearLayout) headerView.findViewById(R.id.detail_bury);
		buryTextView = (TextView) headerView.findViewById(R.id.detail_bury_text);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast requires the host to be a DetailActivity. newsItem is first set here, so the
		// click listeners and tasks that use it depend on this step.
		rootActivity = (DetailActivity) getActivity();
		newsItem = rootActivity.getNewsItem();

		diggTextView.setText(Long.toString(newsItem.getDiggCount()));
		buryTextView.setText(Long.toString(newsItem.getBuryCount()));

		diggLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!newsItem.isVoted()) {
					new VoteTask(true).execute();
				}
			}
		});

		buryLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!newsItem.isVoted()) {
					new VoteTask(false).execute();
				}
			}
		});

		// 处理数据
		if (savedInstanceState != null) {
			timestamp = savedInstanceState.getLong(TIMESTAMP_FLAG);
			commentOffset = savedInstanceState.getInt(COMMENT_OFFSET_FLAG);
			hotCommentOffset = savedInstanceState.getInt(HOT_COMMENT_OFFSET_FLAG);

		} else {
			// 第一次获取时间戳
			timestamp = System.currentTimeMillis() / 1000; // 系统时间，单位秒
			commentOffset = 0;
			hotCommentOffset = 0;
		}

		// 网络操作放在后面
		if (NetUtil.isNetworkConnected()) {
			new NewsRelatedInfoTask().execute();
			relatedListAdapter.getLatestCommentView().setBottomViewVisibility(View.VISIBLE);
			new LatestCommentTask().execute(Long.toString(newsItem.getNewsId()));
			new HotCommentTask().execute(Long.toString(newsItem.getNewsId()));
		}
	}

	/**
	 * Only the paging state is saved; the comment lists themselves are not put in the bundle.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(TIMESTAMP_FLAG, timestamp);
		outState.putInt(COMMENT_OFFSET_FLAG, commentOffset);
		outState.putInt(HOT_COMMENT_OFFSET_FLAG, hotCommentOffset);
	}

	public Handler getHandler() {
		return handler;
	}

	public ListView getRootListView() {
		return relatedListView;
	}

	public void setRootListView(ListView relatedListView) {
		this.relatedListView = relatedListView;
	}

	public View getHeaderView() {
		return this.headerView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public boolean isNewsItemUpdated() {
		return this.isNewsItemUpdated;
	}

	private NewsItem newsItem;

	private class NewsRelatedInfoTask extends AsyncTask<Void, Void, NewsRelatedInfo> {
		protected NewsRelatedInfo doInBackground(Void... params) {
			NewsRelatedInfo itemInfo = null;

			try {
				// Network and JSON errors are logged and null is returned, which onPostExecute
				// treats as "leave the UI unchanged".
				itemInfo = getNewsRelatedInfo(newsItem.getNewsId());
			} catch (IOException e) {
				LOG.e(TAG, e);
			} catch (JSONException e) {
				LOG.e(TAG, e);
			}

			return itemInfo;
		}

		protected void onPostExecute(NewsRelatedInfo itemInfo) {
			// Once the fragment is detached, getActivity() is null, and the views must not be
			// touched.
			Activity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// 网络操作失败或没获取到数据
			if (itemInfo == null) {
				return;
			}

			// 成功
			newsItem.setDiggCount(itemInfo.getDiggCount());
			newsItem.setBuryCount(itemInfo.getBuryCount());
			newsItem.setCommentCount(itemInfo.getCommentCount());
			diggTextView.setText(Long.toString(newsItem.getDiggCount()));
			buryTextView.setText(Long.toString(newsItem.getBuryCount()));
			updateCommentCountView(Long.toString(newsItem.getCommentCount()));
			// 更新newsItem
			updateNewsItem(newsItem);
		}
	}

	private void updateCommentCountView(String commentCountString) {
		// When the fragment is detached, getActivity() is null, the instanceof test fails, and the
		// call does nothing.
		if (getActivity() instanceof DetailActivity) {
			DetailActivity activity = (DetailActivity) getActivity();
			TextView txtView = activity.getCommentCountView();
			if (txtView != null) {
				txtView.setText(commentCountString);
			}
		}
	}

	/**
	 * 从后台拉取新闻相关的信息
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	private NewsRelatedInfo getNewsRelatedInfo(long newsId) throws IOException, JSONException {
		String url = "http://v0.news.api.example/game_news/article_info/{0}/";
		// The id is passed as a string because MessageFormat would format a Long with locale
		// grouping, for example 12345 as "12,345", which would corrupt the path.
		url = MessageFormat.format(url, Long.toString(newsId));
		HashMap<String, String> headerParas = Communication.getHttpHeaderParas();

		HttpRequestUtil request = new HttpRequestUtil(url);
		request.addHeader(headerParas);

		// The body must be a JSON object; anything else throws JSONException to the caller.
		String result = request.getString();
		// 解析新闻内容
		JSONObject obj = new JSONObject(result);
		return NewsRelatedInfo.parse(obj);
	}

	private class VoteTask extends AsyncTask<Void, Void, Integer> {
		// 投票返回状态
		public static final int STATUS_SUCCESS = 1;
		public static final int STATUS_FAILED = 0;
		public static final int STATUS_ALREADY_VOTED = 2;

		private String uuid;
		private boolean isDigg;

		public VoteTask(boolean isDigg) {
			this.isDigg = isDigg;
			// 得到uuid
			uuid = MyApp.getPrefs().getString("uuid", null);
		}
		protected Integer doInBackground(Void... params) {
			String type = isDigg ? "digg" : "bury";

			int status = STATUS_FAILED;
			if (uuid != null) {
				try {
					boolean isSuccess = Communication.voteToServer(uuid, newsItem.getNewsId(), type);
					// A false reply means the server refused the vote and is shown as a duplicate.
					// Exceptions leave STATUS_FAILED, for which onPostExecute shows nothing.
					status = isSuccess ? STATUS_SUCCESS : STATUS_ALREADY_VOTED;
				} catch (IOException e) {
					LOG.e(TAG, e);
				} catch (JSONException e) {
					LOG.e(TAG, e);
				}
			}
			return status;
		}
		protected void onPostExecute(Integer status) {
			Activity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			if (isDigg) {
				if (status == STATUS_SUCCESS) {
					// The count is raised by one locally instead of being fetched again. For
					// example, 41 diggs become 42, and the text turns red.
					newsItem.setDiggCount(newsItem.getDiggCount() + 1);
					diggTextView.setText(Long.toString(newsItem.getDiggCount()));
					diggTextView.setTextColor(getResources().getColor(R.color.shiny_red));
					updateNewsItem(newsItem);
				} else if (status == STATUS_ALREADY_VOTED) {
					Toast.makeText(getActivity(), R.string.ss_dup_digg_or_bury, Toast.LENGTH_LONG).show();
				}
			} else {
				if (status == STATUS_SUCCESS) {
					newsItem.setBuryCount(newsItem.getBuryCount() + 1);
					buryTextView.setText(Long.toString(newsItem.getBuryCount()));
					buryTextView.setTextColor(getResources().getColor(R.color.shiny_red));
					updateNewsItem(newsItem);
				} else if (status == STATUS_ALREADY_VOTED) {
					Toast.makeText(getActivity(), R.string.ss_dup_digg_or_bury, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * msg.obj holds the NewsItem reference, and the handler writes it later on its own thread.
	 */
	protected void updateNewsItem(NewsItem newsItem) {
		// 标志位置上
		this.isNewsItemUpdated = true;

		// 更新数据库操作
		Message msg = new Message();
		msg.what = BaseActivity.MSG_GLOBAL_UPDATE_NEWS_ITEM;
		msg.obj = newsItem;
		MyApp.getDbIoHandler().sendMessage(msg);
	}

	/**
	 * 下拉刷新，重新获取最新评论
	 */
	public void refreshLatestComments() {
		if (NetUtil.isNetworkConnected()) {
			// 刷新评论数量
			new NewsRelatedInfoTask().execute();

			// The timestamp is now plus 120 seconds, in seconds. For example, 10,000 ms gives
			// (10,000 + 120,000) / 1000 = 130. Later hot comment pages also use this new shared
			// value.
			timestamp = (System.currentTimeMillis() + 120000L) / 1000;
			commentOffset = 0;
			// Resetting the flag keeps the first empty page after a refresh from showing a toast.
			isFirstPullingLatestComment = true;
			relatedListAdapter.getLatestCommentView().setBottomViewVisibility(View.VISIBLE);
			// Passing true makes onPostExecute replace the latest comment data instead of
			// appending to it.
			new LatestCommentTask(true).execute(Long.toString(newsItem.getNewsId()));
		} else {
			Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
		}
	}

	protected class LatestCommentTask extends AsyncTask<String, Void, List<CommentItem>> {
		private boolean isRefresh = false;

		public LatestCommentTask() {}

		public LatestCommentTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		protected List<CommentItem> doInBackground(String... params) {
			// params[0] is the news id as a string. A value that does not parse is logged and
			// yields null, just like a network failure.
			String newsIdString = params[0];
			List<CommentItem> commentItems = null;

			try {
				String url = "http://v0.news.api.example/game_news/comment/";
				long newsId = Long.parseLong(newsIdString);

				// timestamp and commentOffset are read on the worker thread when the task runs,
				// not when it is created.
				commentItems = Communication.getCommentList(url, newsId, timestamp, commentOffset);
			} catch (NumberFormatException e) {
				LOG.e(TAG, e);
			} catch (ClientProtocolException e) {
				LOG.e(TAG, e);
			} catch (IOException e) {
				LOG.e(TAG, e);
			} catch (JSONException e) {
				LOG.e(TAG, e);
			}

			return commentItems;
		}

		protected void onPostExecute(List<CommentItem> commentItems) {
			Activity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			CommentView commentView = relatedListAdapter.getLatestCommentView();

			// On failure the loading indicator is hidden and the offset stays the same, so the
			// next attempt asks for the same page again.
			if (commentItems == null) { // 加载失败
				commentView.setBottomViewVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.to_load_latest_comments_failed, Toast.LENGTH_LONG).show();
			} else { // 加载成功
				// For example, with an offset of 0, a page of 5 comments makes it 5, and the next
				// request starts after those five.
				commentOffset += commentItems.size(); // 更新偏移量
				if (isRefresh) {
					commentView.refreshCommentListAdapter(commentItems); // 更新adapter的数据集
				} else {
					commentView.updateCommentListAdapter(commentItems); // 更新adapter的数据集
				}
				commentView.notifyDataSetChanged();

				if (commentItems.isEmpty()) {
					// The first empty result only clears the flag. Every later empty page shows
					// the "no more" toast until a refresh resets the flag.
					if (isFirstPullingLatestComment) {
						isFirstPullingLatestComment = false;
					} else {
						Toast.makeText(getActivity(), R.string.load_empty_comments, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	protected class HotCommentTask extends AsyncTask<String, Void, List<CommentItem>> {
		protected List<CommentItem> doInBackground(String... params) {
			String newsIdString = params[0];
			List<CommentItem> commentItems = null;

			try {
				String url = "http://v0.news.api.example/game_news/comment/hot/";
				long newsId = Long.parseLong(newsIdString);

				// Uses the hot offset but the same timestamp as the latest comments.
				commentItems = Communication.getCommentList(url, newsId, timestamp, hotCommentOffset);
			} catch (NumberFormatException e) {
				LOG.e(TAG, e);
			} catch (ClientProtocolException e) {
				LOG.e(TAG, e);
			} catch (IOException e) {
				LOG.e(TAG, e);
			} catch (JSONException e) {
				LOG.e(TAG, e);
			}

			return commentItems;
		}

		protected void onPostExecute(List<CommentItem> commentItems) {
			Activity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// Unlike the latest comment task, this path leaves the bottom view as it was.
			if (commentItems == null) { // 加载失败
				Toast.makeText(getActivity(), R.string.to_load_more_hot_comments_failed,
						Toast.LENGTH_LONG).show();
			} else { // 加载成功
				hotCommentOffset += commentItems.size(); // 更新偏移量

				CommentView commentView = relatedListAdapter.getHotCommentView();
				commentView.updateCommentListAdapter(commentItems); // 更新adapter的数据集
				commentView.notifyDataSetChanged();
				
				//判断热门评论是否已经加载完
				if(commentItems.isEmpty()) {
					if(isFirstPullingHotComment) {
						isFirstPullingHotComment = false;
					} else {
						Toast.makeText(getActivity(), R.string.load_empty_hot_comments, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * 拉取更多最新评论
	 */
	private void getMoreLatestComments() {
		// The scroll listener calls this to load the next page after commentOffset.
		if (NetUtil.isNetworkConnected()) {
			relatedListAdapter.getLatestCommentView().setBottomViewVisibility(View.VISIBLE);
			new LatestCommentTask().execute(Long.toString(newsItem.getNewsId()));
		} else {
			Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads more only after two stops in a row at the list end, with the same last position and
	 * the same screen y both times.
	 */
	private class RelatedListViewOnScrollListener implements OnScrollListener {
		private int lastVisiblePosition = 0;
		private int lastVisiblePositionY = 0;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				/*
				 * 判断是否滚动到底部
				 */
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					View v = view.getChildAt(view.getChildCount() - 1);
					int[] location = new int[2];
					v.getLocationOnScreen(location); // 获取在当前窗口内的绝对坐标
					int y = location[1];
					// Trace: the first stop at the bottom records, say, position 12 at y 800 and
					// returns. A second stop at 12 and 800 loads more, then falls through and
					// resets both values, so the next load again needs two stops. If only one of
					// the two values matches, it also falls through to the reset.
					if (view.getLastVisiblePosition() != lastVisiblePosition && lastVisiblePositionY != y) {  // 第一次拖至底部
						lastVisiblePosition = view.getLastVisiblePosition();
						lastVisiblePositionY = y;
						return;
						
					} else if (view.getLastVisiblePosition() == lastVisiblePosition && lastVisiblePositionY == y) { // 第二次拖至底部
						// 统一的获取更多最新评论的地方。只管发起请求！！！
						getMoreLatestComments();
					}
				}

				// 这里已经判断为不是滑动到底部了, 所以统统清0
				lastVisiblePosition = 0;
				lastVisiblePositionY = 0;
			}
		}

        /**
         * Left empty; only changes of scroll state drive loading.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
	}
}
