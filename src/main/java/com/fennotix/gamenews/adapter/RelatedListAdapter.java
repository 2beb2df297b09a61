/*
 * Holds two fixed rows: a LatestCommentView and a HotCommentView, both built from the fragment's
 * activity. Each row's view is created once in the constructor. getView returns those same views
 * every time, so the row content lives in the comment views, which the two getters expose.
 */
package com.fennotix.gamenews.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennotix.gamenews.CommentView;
import com.fennotix.gamenews.HotCommentView;
import com.fennotix.gamenews.LatestCommentView;
import com.fennotix.gamenews.RelatedInfoFragment;

/**
 * The rows under an article: its latest comments, then its hot comments.
 */
public class RelatedListAdapter extends BaseAdapter {

	private final CommentView[] commentViews;
	private final View[] views;

	public RelatedListAdapter(RelatedInfoFragment fragment) {
		commentViews = new CommentView[] {new LatestCommentView(fragment.getActivity()),
				new HotCommentView(fragment.getActivity())};
		// The views array has one entry per comment view, and getCount reads its length, so the
		// list has exactly these two rows.
		views = new View[commentViews.length];
		for (int i = 0; i < commentViews.length; i++) {
			views[i] = commentViews[i].createView();
		}
		// the hot comments' footer loads more of them once the fragment has this adapter
		fragment.getHandler().sendEmptyMessage(
				RelatedInfoFragment.MSG_INIT_HOT_COMMENT_BOTTOM_VIEW_CLICK_LISTENER);
	}

	public CommentView getLatestCommentView() {
		return commentViews[0];
	}

	public CommentView getHotCommentView() {
		return commentViews[1];
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public Object getItem(int position) {
		return commentViews[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. The prebuilt view for the position is returned, so its state
		// survives scrolling.
		return views[position];
	}
}
