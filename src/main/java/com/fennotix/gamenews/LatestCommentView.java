/*
 * Shows the latest-comments block of a comment view, with a title, a CommentListAdapter that
 * starts with no items, and a footer. After the base class updates or refreshes the list, the
 * footer is shown with a no-comments message only while the adapter's list is null or empty, and
 * is hidden otherwise. createSrcList builds twenty sample CommentItems, and a scroll listener is
 * attached to the list.
 */
package com.fennotix.gamenews;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.fennotix.gamenews.adapter.CommentListAdapter;
import com.fennotix.gamenews.entity.CommentItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LatestCommentView extends CommentView {

    public static final String TAG = LatestCommentView.class.getSimpleName();

    public LatestCommentView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        super.createView();

        holder.title.setText(R.string.latest_comment_text);
        holder.title.setVisibility(View.VISIBLE);

        holder.bottomView.setText(R.string.to_load_more);

        CommentListAdapter adapter = new CommentListAdapter(context);
        adapter.setSrcList(null);
        holder.listView.setAdapter(adapter);

        holder.listView.setOnScrollListener(new CommentListOnScrollListener());
        return convertView;
    }

    /**
     * Every item shares the same avatar, user name and content, takes the current time, and gets a
     * digg count from a random long taken modulo 1000.
     */
    public List<CommentItem> createSrcList() {
        List<CommentItem> list = new ArrayList<CommentItem>();

        Random generator = new Random();
        int commentCount = 20;
        for (int j = 0; j < commentCount; ++j) {
            CommentItem item = new CommentItem();

            item.setUserAvatarUrl("http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/YOUR_QQ_OPENID/40");
            item.setUserName("无名");
            item.setCreateTime(new Date());
            item.setDiggCount(Math.abs(generator.nextLong()) % 1000);
            item.setContent(context.getString(R.string.test_content));
            list.add(item);
        }
        return list;
    }

    @Override
    public void updateCommentListAdapter(List<CommentItem> srclist) {
        super.updateCommentListAdapter(srclist);
        CommentListAdapter adapter = (CommentListAdapter) holder.listView.getAdapter();
        List<CommentItem> list = adapter.getSrcList();
        // Null and empty lists are treated alike. When items are present the footer is hidden,
        // though its text is still reset to the load-more string.
        if (list == null || list.isEmpty()) {
            holder.bottomView.setText(R.string.without_comments);
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomView.setText(R.string.to_load_more);
            holder.bottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshCommentListAdapter(List<CommentItem> srclist) {
        super.refreshCommentListAdapter(srclist);

        CommentListAdapter adapter = (CommentListAdapter) holder.listView.getAdapter();
        List<CommentItem> list = adapter.getSrcList();
        // The footer rule is the same as in updateCommentListAdapter, applied after a refresh, so
        // a refresh that empties the list shows the no-comments message.
        if (list == null || list.isEmpty()) {
            holder.bottomView.setText(R.string.without_comments);
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomView.setText(R.string.to_load_more);
            holder.bottomView.setVisibility(View.GONE);
        }
    }

    private class CommentListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        }
    }
}
