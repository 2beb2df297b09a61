/*
 * Holds a news label, made of a name, a label string and a host id, parsed from JSON objects or
 * arrays and compared by value.
 */
package com.fennotix.gamenews.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsLabelItem {
    public static final String TAG = NewsLabelItem.class.getSimpleName();

    private long hostId;
    private String name;
    private String label;

    public NewsLabelItem() {
    }

    public NewsLabelItem(long hostId, String name, String label) {
        this.hostId = hostId;
        this.name = name;
        this.label = label;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Reads only name and label, and either key missing throws JSONException. hostId stays 0 until
     * it is set through the constructor or setHostId, so parsed items compare equal only to others
     * whose hostId is also 0.
     */
    public static NewsLabelItem parse(JSONObject itemObj) throws JSONException {
        NewsLabelItem itemLabel = new NewsLabelItem();

        itemLabel.name = itemObj.getString("name");
        itemLabel.label = itemObj.getString("label");

        return itemLabel;
    }

    /**
     * Keeps array order; one bad element makes the whole call throw JSONException.
     */
    public static List<NewsLabelItem> parseList(JSONArray objArray) throws JSONException {
        List<NewsLabelItem> labelList = new ArrayList<NewsLabelItem>();

        for (int i = 0; i < objArray.length(); i++) {
            JSONObject dstObj = objArray.getJSONObject(i);
            NewsLabelItem item = parse(dstObj);
            labelList.add(item);
        }

        return labelList;
    }

    /**
     * name and label must be non-null on this object because equals is called on them, while null
     * fields on o simply give false. instanceof lets a subclass instance compare equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null) {
            if (o instanceof NewsLabelItem) {
                NewsLabelItem other = (NewsLabelItem) o;
                if (hostId == other.hostId && name.equals(other.name) && label.equals(other.label)) {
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
        return (31 * (int) (hostId ^ (hostId >>> 32)) + name.hashCode()) * 31 + label.hashCode();
    }
}
