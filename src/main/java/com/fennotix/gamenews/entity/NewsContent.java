package com.fennotix.gamenews.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full text of an article, as the server sends it and the database keeps it.
 */
public class NewsContent {

    private String title;
    private String content;
    private long newsId;
    private String srcUrl;

    public NewsContent(String title, String content, long newsId, String srcUrl) {
        this.title = title;
        this.content = content;
        this.newsId = newsId;
        this.srcUrl = srcUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The same text as getContent: the article's HTML body.
     */
    public String getHtmlContent() {
        return content;
    }

    public long getNewsId() {
        return newsId;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    /**
     * Reads {"message":"success","data":{"title","content","news_id","src_url"}}; null when the
     * message is not success or data is null.
     */
    public static NewsContent parse(JSONObject obj) throws JSONException {
        if (!"success".equals(obj.getString("message")) || obj.isNull("data")) {
            return null;
        }
        JSONObject data = obj.getJSONObject("data");
        return new NewsContent(data.getString("title"), data.getString("content"),
                data.getLong("news_id"), data.getString("src_url"));
    }
}
