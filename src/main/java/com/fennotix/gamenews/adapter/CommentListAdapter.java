/*
 * Binds comments into recycled rows and sends votes off the main thread. getView fills each row
 * and wires the digg count to a CommentVoteTask, which posts the vote in the background and, when
 * it is accepted, raises the item's count and redraws the list. Avatars load through the app's
 * shared avatar fetcher. The avatar view's tag records which url the row wants, so a late result
 * for a reused row is dropped.
 */
package com.fennotix.gamenews.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotix.common.bitmap.FileFetcher;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.TimeUtil;
import com.fennotix.gamenews.MyApp;
import com.fennotix.gamenews.R;
import com.fennotix.gamenews.entity.CommentItem;
import com.fennotix.gamenews.protocol.Communication;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

/**
 * Comments with avatar, name, time, text and digg count. A tap on the digg count votes for the
 * comment; the count rises when the server accepts the vote.
 */
public class CommentListAdapter extends BaseAdapter {

	public static final String TAG = CommentListAdapter.class.getSimpleName();

	private Context context;
	private List<CommentItem> srcList;

	/**
	 * The list stays null until setSrcList is called, and until then getCount reports zero.
	 */
	public CommentListAdapter(Context context) {
		this.context = context;
	}

	public List<CommentItem> getSrcList() {
		return srcList;
	}

	public void setSrcList(List<CommentItem> srcList) {
		this.srcList = srcList;
	}

	@Override
	public int getCount() {
		return srcList == null ? 0 : srcList.size();
	}

	@Override
	public Object getItem(int position) {
		return srcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return srcList.get(position).getCommentId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
		}
		final CommentItem item = srcList.get(position);
		((TextView) convertView.findViewById(R.id.user_name)).setText(item.getUserName());
		((TextView) convertView.findViewById(R.id.comment_content)).setText(item.getContent());
		// Starts empty so that a creation time which fails to format leaves a blank time, not the
		// time of the comment the reused row showed before.
		String time = "";
		try {
			time = TimeUtil.convertDateToString(item.getCreateTime());
		} catch (ParseException e) {
			LOG.e(TAG, e);
		}
		((TextView) convertView.findViewById(R.id.comment_time)).setText(time);
		final TextView digg = (TextView) convertView.findViewById(R.id.digg_count);
		digg.setText(Long.toString(item.getDiggCount()));
		// A fresh listener is set on every bind, so a recycled row votes for the comment it now
		// shows, not the one it showed before.
		digg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommentVoteTask(item).execute();
			}
		});
		final ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		// The url goes into the tag and the old picture is cleared first. The callback below can
		// then check that the row still shows this comment, and a recycled row shows no other
		// user's avatar while loading.
		avatar.setTag(item.getUserAvatarUrl());
		avatar.setImageDrawable(null);
		if (item.getUserAvatarUrl() != null) {
			MyApp.getAvatarFetcher().loadFile(item.getUserAvatarUrl(),
					new FileFetcher.FileCompletedListener() {
				@Override
				public void onComplete(Object data, String path) {
					// The load may finish after the row was reused. The image is set only when a
					// path came back and this comment's url still matches the view's tag.
					if (path != null && item.getUserAvatarUrl().equals(avatar.getTag())) {
						avatar.setImageURI(Uri.parse(path));
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Keeps the item it votes for, so the count it raises belongs to the tapped comment even if
	 * the row has been rebound since.
	 */
	private class CommentVoteTask extends AsyncTask<Void, Void, Boolean> {
		private final CommentItem item;

		CommentVoteTask(CommentItem item) {
			this.item = item;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Sends the uuid stored in the app preferences, or an empty string when none is
				// stored, together with the comment id and the vote kind "digg".
				return Communication.voteCommentToServer(MyApp.getPrefs().getString("uuid", ""),
						item.getCommentId(), "digg");
			} catch (IOException e) {
				LOG.e(TAG, e);
			} catch (JSONException e) {
				LOG.e(TAG, e);
			}
			// Network and parse failures are logged and count as a rejected vote, so the shown
			// count stays the same.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean accepted) {
			if (accepted) {
				// Runs on the main thread. The count rises by one locally and the list is redrawn;
				// no fresh count is read from the server.
				item.setDiggCount(item.getDiggCount() + 1);
				notifyDataSetChanged();
			}
		}
	}
}
