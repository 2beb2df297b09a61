/*
 * Shows the hot-comments block of a comment view. createView sets the title, installs a
 * CommentListAdapter with no items and sets the footer text. After the base class fills the list,
 * updateCommentListAdapter switches the footer between a no-hot-comments message and a
 * more-hot-comments text. createSrcList builds five sample CommentItems.
 */
package com.fennotix.gamenews;

import android.content.Context;
import android.view.View;

import com.fennotix.gamenews.adapter.CommentListAdapter;
import com.fennotix.gamenews.entity.CommentItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class HotCommentView extends CommentView {

    private final Object getCommentsLock = new Object();

    public HotCommentView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        super.createView();

        holder.title.setText(R.string.hot_comment_text);
        holder.title.setVisibility(View.VISIBLE);

        holder.bottomView.setText(R.string.more_hot_comments);

        CommentListAdapter adapter = new CommentListAdapter(context);
        adapter.setSrcList(null);
        holder.listView.setAdapter(adapter);

        return convertView;
    }

    /**
     * Each of the five items gets the same avatar, user name and content text, the current time,
     * and a digg count from a random long taken modulo 1000.
     */
    public List<CommentItem> createSrcList() {
        List<CommentItem> list = new ArrayList<CommentItem>();

        Random generator = new Random();
        int commentCount = 5;
        for (int j = 0; j < commentCount; ++j) {
            CommentItem item = new CommentItem();

            item.setUserAvatarUrl("http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/YOUR_QQ_OPENID/40");
            item.setUserName("9521");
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
        // Only the footer text changes here; its visibility stays as createView left it.
        if (list == null || list.isEmpty()) {
            holder.bottomView.setText(R.string.without_hot_comments);
        } else {
            holder.bottomView.setText(R.string.more_hot_comments);
        }
    }
}
