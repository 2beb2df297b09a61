/*
 * Holds one comment with plain getters and setters. parseList builds a list from a server
 * response, turning the create_time text into a Date through TimeUtil. CommentListAdapter reads
 * these fields and raises the digg count after an accepted vote.
 */
package com.fennotix.gamenews.entity;

import com.fennotix.common.util.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment of an article.
 */
public class CommentItem {

    private long commentId;
    private String userName;
    private String userAvatarUrl;
    private Date createTime;
    private long diggCount;
    private String content;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(long diggCount) {
        this.diggCount = diggCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads {"message":"success","data":[{"comment_id","user_name","user_profile_image_url",
     * "create_time","digg_count","content"}]}; null when the message is not success.
     */
    public static List<CommentItem> parseList(JSONObject listObj) throws JSONException {
        // Any message other than success gives null, not an empty list, and a missing message key
        // throws.
        if (!"success".equals(listObj.getString("message"))) {
            return null;
        }
        List<CommentItem> list = new ArrayList<CommentItem>();
        JSONArray array = listObj.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            CommentItem item = new CommentItem();
            item.commentId = obj.getLong("comment_id");
            item.userName = obj.getString("user_name");
            // Every field is required here. A missing key makes getString or getLong throw, and
            // the whole list is lost.
            item.userAvatarUrl = obj.getString("user_profile_image_url");
            item.diggCount = obj.getLong("digg_count");
            item.content = obj.getString("content");
            try {
                // A date that fails to parse is rethrown as JSONException. Callers then handle one
                // exception type, and the whole parse fails instead of keeping a comment with no
                // time.
                item.createTime = TimeUtil.convertStringToDate(obj.getString("create_time"));
            } catch (ParseException e) {
                throw new JSONException("bad create_time " + obj.getString("create_time"));
            }
            list.add(item);
        }
        return list;
    }
}
