/*
 * Holds one image's data from server JSON and carries it across Parcels. parseList fills every
 * field except the local path, which is set later through setLocalPath. writeToParcel and CREATOR
 * write and read the fields in the same fixed order, so the two must change together.
 */
package com.fennotix.gamenews.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image of a news item: its uri (the name it is stored under), its size, the urls it can be
 * fetched from, and the local path once it is downloaded.
 */
public class ImageInfo implements Parcelable {

    private int width;
    private int height;
    private String title;
    private String uri;
    private String localPath;
    /**
     * Starts empty and non-null. Parsing and readStringList can therefore add to it directly, and
     * adapters call isEmpty without a null check, unless setUrlList passes null.
     */
    private List<String> urlList = new ArrayList<String>();

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    /**
     * Each element: {"uri", "width", "height", "title" (optional), "url_list": [url, ...]}.
     */
    public static List<ImageInfo> parseList(JSONArray array) throws JSONException {
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ImageInfo info = new ImageInfo();
            info.uri = obj.getString("uri");
            // width and height are optional and default to 0 when missing.
            info.width = obj.optInt("width");
            info.height = obj.optInt("height");
            // title is optional and becomes null when the key is missing.
            info.title = obj.optString("title", null);
            // uri and url_list are required, and a missing one throws JSONException and fails the
            // whole list. An empty url_list is accepted and leaves urlList empty.
            JSONArray urls = obj.getJSONArray("url_list");
            for (int j = 0; j < urls.length(); j++) {
                info.urlList.add(urls.getString(j));
            }
            list.add(info);
        }
        return list;
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        public ImageInfo createFromParcel(Parcel source) {
            ImageInfo info = new ImageInfo();
            info.width = source.readInt();
            info.height = source.readInt();
            info.title = source.readString();
            info.uri = source.readString();
            info.localPath = source.readString();
            // Reads into the list the new instance already holds. The read order must match
            // writeToParcel: width, height, title, uri, localPath, then the urls.
            source.readStringList(info.urlList);
            return info;
        }

        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only ints, strings and a string list are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read in CREATOR at the same place, so adding a field
        // means adding it to both in the same position.
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(title);
        dest.writeString(uri);
        dest.writeString(localPath);
        dest.writeStringList(urlList);
    }
}
