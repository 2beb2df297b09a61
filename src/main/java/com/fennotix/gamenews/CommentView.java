/*
 * Builds the shared layout of a comment section: a title, a list of comments and a text view below
 * it. createView must run first, since it inflates the layout and fills the ViewHolder that every
 * later method reads. The list's adapter is expected to be a CommentListAdapter set elsewhere. New
 * comments are either appended or swapped in, and the list is refreshed by a separate call.
 */
package com.fennotix.gamenews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotix.gamenews.adapter.CommentListAdapter;
import com.fennotix.gamenews.entity.CommentItem;

import java.util.List;

public abstract class CommentView {

	protected Context context;
	protected ViewHolder holder;
	protected View convertView;

	public CommentView(Context context) {
		this.context = context;
	}

	/**
	 * Each call inflates a fresh layout and replaces the held holder and root view.
	 */
	public View createView() {
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.comment_root, null);
		holder.title = ((TextView) convertView.findViewById(R.id.comment_category));
		holder.listView = ((ListView) convertView.findViewById(R.id.listview));
		holder.bottomView = (TextView) convertView.findViewById(R.id.bottom_view);
		convertView.setTag(holder);

		return convertView;
	}

	public ViewHolder getHolder() {
		return holder;
	}

	/**
	 * Appends to the adapter's current list when it has one; otherwise adopts the given list as
	 * its source.
	 */
	public void updateCommentListAdapter(List<CommentItem> srclist) {
		CommentListAdapter adapter = (CommentListAdapter) holder.listView.getAdapter();
		if (adapter.getSrcList() != null) {
			adapter.getSrcList().addAll(srclist);
		} else {
			adapter.setSrcList(srclist);
		}
	}

	/**
	 * Replaces the whole source list; like the append, it does not redraw until
	 * notifyDataSetChanged is called.
	 */
	public void refreshCommentListAdapter(List<CommentItem> srclist) {
		CommentListAdapter adapter = (CommentListAdapter) holder.listView.getAdapter();
		adapter.setSrcList(srclist);
		
	}

	public void notifyDataSetChanged() {
		CommentListAdapter adapter = (CommentListAdapter) holder.listView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	public void setBottomView(int resId) {
		holder.bottomView.setText(resId);
	}
	
	public void setBottomViewVisibility(int visibility) {
		// The only method that tolerates being called before createView.
		if (holder != null) {
			holder.bottomView.setVisibility(visibility);
		}
	}

	public class ViewHolder {
		protected TextView title;
		protected ListView listView;
		protected TextView bottomView;
		
		
		public TextView getTitle() {
			return title;
		}
		public ListView getListView() {
			return listView;
		}
		public TextView getBottomView() {
			return bottomView;
		}
	}
}
