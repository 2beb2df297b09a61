/*
 * Holds a link to a related article, made of its news id and title plus a host id, parsed from
 * JSON and compared by value.
 */
package com.fennotix.gamenews.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedNewsItem {
    public static final String TAG = RelatedNewsItem.class.getSimpleName();

    private long hostId;
    private long newsId;
    private String title;

    public RelatedNewsItem() {
    }

    public RelatedNewsItem(long hostId, long newsId, String title) {
        this.hostId = hostId;
        this.newsId = newsId;
        this.title = title;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public long getNewsId() {
        return newsId;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads only news_id and title, and either key missing throws JSONException. hostId stays 0
     * unless it is set later.
     */
    public static RelatedNewsItem parse(JSONObject itemObj) throws JSONException {
        RelatedNewsItem relatedItem = new RelatedNewsItem();
        relatedItem.newsId = itemObj.getLong("news_id");
        relatedItem.title = itemObj.getString("title");

        return relatedItem;
    }

    /**
     * Preserves array order and stops with JSONException at the first element that fails to parse.
     */
    public static List<RelatedNewsItem> parseList(JSONArray objArray) throws JSONException {
        List<RelatedNewsItem> newsList = new ArrayList<RelatedNewsItem>();

        for (int i = 0; i < objArray.length(); i++) {
            JSONObject dstObj = objArray.getJSONObject(i);
            RelatedNewsItem item = parse(dstObj);
            newsList.add(item);
        }

        return newsList;
    }

    /**
     * All three fields must match. title must be non-null on this object because equals is called
     * on it, and hashCode below needs it non-null too.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null) {
            if (o instanceof RelatedNewsItem) {
                RelatedNewsItem other = (RelatedNewsItem) o;
                if (hostId == other.hostId &&
                        newsId == other.newsId && title.equals(other.title)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Built from the same fields as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        return (31 * (int) (hostId ^ (hostId >>> 32)) + (int) (newsId ^ (newsId >>> 32))) * 31 + title.hashCode();
    }

}
