package com.fennotix.gamenews.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The counts of an article that change on the server: digg, bury and comments.
 */
public class NewsRelatedInfo {

    private long diggCount;
    private long buryCount;
    private long commentCount;

    public long getDiggCount() {
        return diggCount;
    }

    public long getBuryCount() {
        return buryCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    /**
     * Reads {"message":"success","data":{"digg_count","bury_count","comment_count"}}; null when the
     * message is not success.
     */
    public static NewsRelatedInfo parse(JSONObject obj) throws JSONException {
        if (!"success".equals(obj.getString("message"))) {
            return null;
        }
        JSONObject data = obj.getJSONObject("data");
        NewsRelatedInfo info = new NewsRelatedInfo();
        info.diggCount = data.getLong("digg_count");
        info.buryCount = data.getLong("bury_count");
        info.commentCount = data.getLong("comment_count");
        return info;
    }
}
