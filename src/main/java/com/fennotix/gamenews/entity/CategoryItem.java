/*
 * Holds one category read from server JSON and compares categories field by field. parseList turns
 * a success response into a list of categories, filling each slide list through
 * NewsItem.parseList. equals and hashCode let two parsed lists be compared with List.equals.
 */
package com.fennotix.gamenews.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news category of the category bar, with the news items of its slide header.
 */
public class CategoryItem {

    private String name;
    private String label;
    private int id;
    private long parentId;
    private int index;
    private String iconUrl;
    private boolean isDisplay;
    /**
     * Starts as an empty list, so a category parsed without slide_list still returns a non-null
     * list unless setSlideList passes null.
     */
    private List<NewsItem> slideList = new ArrayList<NewsItem>();

    public CategoryItem(String name, String label, int id, long parentId, int index,
            String iconUrl, boolean isDisplay) {
        this.name = name;
        this.label = label;
        this.id = id;
        this.parentId = parentId;
        this.index = index;
        this.iconUrl = iconUrl;
        this.isDisplay = isDisplay;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public int getIndex() {
        return index;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public List<NewsItem> getSlideList() {
        return slideList;
    }

    public void setSlideList(List<NewsItem> slideList) {
        this.slideList = slideList;
    }

    /**
     * Reads {"message":"success","data":[{"name","label","id","parent_id","index","icon_url",
     * "is_display","slide_list":[news items]}]}; null when the message is not success.
     */
    public static List<CategoryItem> parseList(JSONObject listObj) throws JSONException {
        // getString throws JSONException when message is missing. Any other message value returns
        // null, which callers must treat apart from an empty list.
        if (!"success".equals(listObj.getString("message"))) {
            return null;
        }
        List<CategoryItem> list = new ArrayList<CategoryItem>();
        // data is required, and one bad element throws, so no partial list is returned.
        JSONArray array = listObj.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // Required keys are read with get methods and throw when absent. Only icon_url is
            // optional, and it becomes null when the key is missing.
            CategoryItem item = new CategoryItem(obj.getString("name"), obj.getString("label"),
                    obj.getInt("id"), obj.getLong("parent_id"), obj.getInt("index"),
                    obj.optString("icon_url", null), obj.getBoolean("is_display"));
            // isNull is true both for a missing key and for a JSON null, so either case keeps the
            // empty default list.
            if (!obj.isNull("slide_list")) {
                item.slideList = NewsItem.parseList(obj.getJSONArray("slide_list"));
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Equal when every stored field and the slide list are equal, so a category list from the
     * network equals the saved one when nothing changed.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CategoryItem)) {
            return false;
        }
        CategoryItem other = (CategoryItem) obj;
        // Slide lists are compared with List.equals, so their order matters and the result depends
        // on NewsItem.equals.
        return id == other.id && parentId == other.parentId && index == other.index
                && isDisplay == other.isDisplay && equal(name, other.name)
                && equal(label, other.label) && equal(iconUrl, other.iconUrl)
                && equal(slideList, other.slideList);
    }

    /**
     * Null-tolerant equality: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses only id, which equals also compares, so equal categories always share a hash code.
        // Categories with the same id but other changes share a hash code yet stay unequal.
        return id;
    }
}
