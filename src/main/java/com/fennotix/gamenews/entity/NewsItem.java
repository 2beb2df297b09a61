/*
 * Holds one game-news entry and moves it between JSON, Android parcels and in-memory lists. parse
 * and its parseList and parseSingleItem wrappers build items from the service's JSON.
 * writeToParcel and CREATOR carry items between components using one fixed field order. The static
 * list helpers merge a fresh batch into an existing list by newsId and find the oldest or newest
 * update time. Each item keeps three image lists (thumb, middle, detail) in fixed slots 0 to 2 of
 * one array, and parse, the parcel code and copy all rely on that layout.
 */
package com.fennotix.gamenews.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.common.util.TimeUtil;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Parcelable {
    public static final String TAG = NewsItem.class.getSimpleName();

    public static final int INFO_WITHOUT_DETAIL = 0;
    public static final int INFO_WITH_DETAIL = 1;

    public static final int STATUS_NOT_EXIST = 0;
    public static final int STATUS_IN_OLDER = 1;
    public static final int STATUS_IN_EQUEAL = 2;
    public static final int STATUS_IN_NEWER = 3;

    private long newsId;
    private String title;
    private String tag;
    private int tagId;
    private String abstractInfo;
    private Date publishTime;
    private Date updateTime;
    private String sourceLabel;
    private long diggCount;
    private long buryCount;
    private boolean hasImage;
    private boolean hasVideo;
    private int m3u8VideoCount;
    private int mp4VideoCount;
    private long commentCount;

    // Image lists of different sizes for the news: 0: thumb, 1: middle, 2: detail
    private ArrayList<List<ImageInfo>> imageInfoListArray;

    public NewsItem() {
        // ArrayList(3) only reserves capacity and leaves the size at 0, so the three null adds are
        // what create slots 0 to 2. Without them every set(index, ...) in the setters, parse and
        // createFromParcel would throw IndexOutOfBoundsException. A null slot means no images of
        // that size.
        imageInfoListArray = new ArrayList<List<ImageInfo>>(3);
        for (int i = 0; i < 3; i++) {
            imageInfoListArray.add(null);
        }
    }

    public NewsContent getContentFromNetwork() throws JSONException {
        String urlInfoFormat = "http://v0.news.api.gamenews.example/game_news/" +
                "article/{0}/";
        // Long.toString is passed instead of the long itself because MessageFormat formats numbers
        // with locale grouping, so id 1234567 would appear in the path as "1,234,567" rather than
        // "1234567".
        String urlInfo = MessageFormat.format(urlInfoFormat, Long.toString(newsId));
        JSONObject contentObj = NetUtil.getHttpJsonObjFromUrl(urlInfo);
        // A null result from the fetch is returned as null rather than thrown, so callers must
        // handle both a null return and JSONException.
        if (contentObj != null) {
            return NewsContent.parse(contentObj);
        } else {
            return null;
        }
    }

    /**
     * Linear search on newsId only, ignoring every other field, so an item whose title changed
     * still counts as present. Returns the first match, or null when there is no match or the list
     * is empty.
     */
    public static NewsItem getItem(List<NewsItem> list, long newsId) {
        for (NewsItem item : list) {
            if (item.newsId == newsId) {
                return item;
            }
        }

        return null;
    }

    public static boolean isInList(List<NewsItem> list, NewsItem item) {
        NewsItem oriItem = getItem(list, item.newsId);
        return (oriItem != null);
    }

    /**
     * Every item must have updateTime set, or getTime throws NullPointerException. An empty list
     * returns Long.MAX_VALUE, which is not a real time. Example: times 300, 100 and 200 give 100.
     */
    public static long getMinUpdateTime(List<NewsItem> list) {
        long minUpdateTime = Long.MAX_VALUE;
        for (NewsItem newsItem : list) {
            long updateTime = newsItem.updateTime.getTime();
            if (updateTime < minUpdateTime) {
                minUpdateTime = updateTime;
            }
        }

        return minUpdateTime;
    }

    public static List<NewsItem> joinListToBegin(List<NewsItem> oriList, List<NewsItem> increList) {
        return joinList(oriList, increList, 0);
    }

    /**
     * The location is read before joinList adds anything, so the new items land after every
     * existing one.
     */
    public static List<NewsItem> joinListToEnd(List<NewsItem> oriList, List<NewsItem> increList) {
        return joinList(oriList, increList, oriList.size());
    }

    /**
     * Items from increList whose newsId is already in oriList are dropped, and the rest keep their
     * order and go in as one block at location. oriList itself is changed and returned, so it must
     * be modifiable and location must lie in 0..size. Example: oriList ids [5, 4], increList [7,
     * 5, 6] and location 0 give [7, 6, 5, 4]. Ids are checked only against oriList, so an id
     * repeated inside increList is added each time.
     */
    public static List<NewsItem> joinList(List<NewsItem> oriList, List<NewsItem> increList, int location) {
        List<NewsItem> toShowItem = new ArrayList<NewsItem>();
        for (NewsItem newsItem : increList) {
            if (!isInList(oriList, newsItem)) {
                toShowItem.add(newsItem);
            }
        }

        if (!toShowItem.isEmpty()) {
            oriList.addAll(location, toShowItem);
        }
        return oriList;
    }

    /**
     * Counterpart of getMinUpdateTime: each updateTime must be non-null, and an empty list returns
     * 0. Because the search starts from 0, a time before the epoch never becomes the maximum.
     */
    public static long getMaxUpdateTime(List<NewsItem> list) {
        long maxUpdateTime = 0;
        for (NewsItem newsItem : list) {
            long updateTime = newsItem.updateTime.getTime();
            if (updateTime > maxUpdateTime) {
                maxUpdateTime = updateTime;
            }
        }

        return maxUpdateTime;
    }

    public static int getItemStatus(List<NewsItem> dstList, NewsItem itemToFind) {
        return STATUS_NOT_EXIST;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAbstractInfo() {
        return abstractInfo;
    }

    public void setAbstractInfo(String abstractInfo) {
        this.abstractInfo = abstractInfo;
    }

    public long getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(long diggCount) {
        this.diggCount = diggCount;
    }

    public long getBuryCount() {
        return buryCount;
    }

    public void setBuryCount(long buryCount) {
        this.buryCount = buryCount;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public int getM3u8VideoCount() {
        return m3u8VideoCount;
    }

    public void setM3u8VideoCount(int m3u8VideoCount) {
        this.m3u8VideoCount = m3u8VideoCount;
    }

    public int getMp4VideoCount() {
        return mp4VideoCount;
    }

    public void setMp4VideoCount(int mp4VideoCount) {
        this.mp4VideoCount = mp4VideoCount;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getSourceLabel() {
        return sourceLabel;
    }

    public void setSourceLabel(String sourceLabel) {
        this.sourceLabel = sourceLabel;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the live array rather than a copy, so changes made through it affect this item's
     * image slots.
     */
    public ArrayList<List<ImageInfo>> getImageInfoListArray() {
        return imageInfoListArray;
    }

    /**
     * Carried through copy and the parcel but left out of equals and hashCode.
     */
    private boolean isVoted;

    /**
     * Returns the local path of the first thumb image, or null when the thumb slot is null or
     * empty.
     */
    public String getTitleThumbImagePath() {
        List<ImageInfo> list = imageInfoListArray.get(0);
        if (list != null && !list.isEmpty()) {
            return list.get(0).getLocalPath();
        } else {
            return null;
        }
    }

    public synchronized List<ImageInfo> getThumbImageInfoList() {
        return imageInfoListArray.get(0);
    }

    public synchronized void setThumbImageInfoList(List<ImageInfo> thumbImageInfoList) {
        imageInfoListArray.set(0, thumbImageInfoList);
    }

    public List<ImageInfo> getMiddleImageInfoList() {
        return imageInfoListArray.get(1);
    }

    public void setMiddleImageInfoList(List<ImageInfo> middleImageInfoList) {
        imageInfoListArray.set(1, middleImageInfoList);
    }

    public List<ImageInfo> getDetailImageInfoList() {
        return imageInfoListArray.get(2);
    }

    public void setDetailImageInfoList(List<ImageInfo> detailImageInfoList) {
        imageInfoListArray.set(2, detailImageInfoList);
    }

    public boolean isVoted() {
        return isVoted;
    }

    public void setVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    /**
     * Overwrites every field with item's values, including newsId. imageInfoListArray is assigned
     * by reference, so afterwards both items share one array and a setThumbImageInfoList on either
     * one is seen by the other.
     */
    public void copy(NewsItem item) {
        title = item.title;
        tag = item.tag;
        tagId = item.tagId;
        abstractInfo = item.abstractInfo;
        publishTime = item.publishTime;
        updateTime = item.updateTime;
        sourceLabel = item.sourceLabel;
        newsId = item.newsId;
        diggCount = item.diggCount;
        buryCount = item.buryCount;
        hasImage = item.hasImage;
        hasVideo = item.hasVideo;
        m3u8VideoCount = item.m3u8VideoCount;
        mp4VideoCount = item.mp4VideoCount;
        commentCount = item.commentCount;

        imageInfoListArray = item.imageInfoListArray;

        isVoted = item.isVoted;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * needs the same change on both sides, or every later value is read from the wrong position.
     */
    public static final Parcelable.Creator<NewsItem> CREATOR
            = new Parcelable.Creator<NewsItem>() {
        public NewsItem createFromParcel(Parcel source) {
            NewsItem item = new NewsItem();
            item.title = source.readString();
            item.abstractInfo = source.readString();
            // Times travel as epoch milliseconds, so an unparcelled item always has non-null
            // dates.
            item.publishTime = new Date(source.readLong());
            item.updateTime = new Date(source.readLong());
            item.sourceLabel = source.readString();
            item.newsId = source.readLong();
            item.diggCount = source.readLong();
            item.buryCount = source.readLong();
            // Booleans travel as the strings "true" and "false" and are parsed back; any other
            // string would read as false.
            item.hasImage = Boolean.parseBoolean(source.readString());
            item.hasVideo = Boolean.parseBoolean(source.readString());
            item.m3u8VideoCount = source.readInt();
            item.mp4VideoCount = source.readInt();
            item.commentCount = source.readLong();
            item.tag = source.readString();
            item.tagId = source.readInt();
            item.isVoted = Boolean.parseBoolean(source.readString());
            // Each slot is set to a fresh ArrayList, so an unparcelled item never has a null image
            // slot, unlike one built by parse.
            for (int i = 0; i < item.imageInfoListArray.size(); i++) {
                List<ImageInfo> imgInfoList = new ArrayList<ImageInfo>();
                source.readList(imgInfoList, ImageInfo.class.getClassLoader());
                item.imageInfoListArray.set(i, imgInfoList);
            }

            return item;
        }

        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * publishTime and updateTime must be non-null here, because getTime is called on both of them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(abstractInfo);
        dest.writeLong(publishTime.getTime());
        dest.writeLong(updateTime.getTime());
        dest.writeString(sourceLabel);
        dest.writeLong(newsId);
        dest.writeLong(diggCount);
        dest.writeLong(buryCount);
        dest.writeString(Boolean.toString(hasImage));
        dest.writeString(Boolean.toString(hasVideo));
        dest.writeInt(m3u8VideoCount);
        dest.writeInt(mp4VideoCount);
        dest.writeLong(commentCount);
        dest.writeString(tag);
        dest.writeInt(tagId);
        dest.writeString(Boolean.toString(isVoted));

        // Writes the three slots in index order, which the loop in createFromParcel expects.
        for (List<ImageInfo> imgInfoList : imageInfoListArray) {
            dest.writeList(imgInfoList);
        }
    }

    /**
     * Every scalar key is required: a missing key or a value of the wrong type makes the getter
     * throw JSONException. The three image keys are optional.
     */
    public static NewsItem parse(JSONObject itemObj) throws JSONException {
        NewsItem newsItem = new NewsItem();

        newsItem.title = itemObj.getString("title");
        newsItem.tag = itemObj.getString("tag");
        newsItem.tagId = itemObj.getInt("tag_id");
        newsItem.abstractInfo = itemObj.getString("abstract");

        String publishTimeStr = itemObj.getString("publish_time");
        // A date that TimeUtil cannot parse becomes an unchecked RuntimeException, so callers that
        // catch only JSONException will not stop it.
        try {
            newsItem.publishTime = TimeUtil.convertStringToDate(publishTimeStr);
        } catch (ParseException e) {
            LOG.e(TAG, e);
            throw new RuntimeException("Parse publish time from " + publishTimeStr + " failed!");
        }

        String updateTimeStr = itemObj.getString("update_time");
        try {
            newsItem.updateTime = TimeUtil.convertStringToDate(updateTimeStr);
        } catch (ParseException e) {
            LOG.e(TAG, e);
            throw new RuntimeException("Parse update time from " + updateTimeStr + " failed!");
        }

        newsItem.sourceLabel = itemObj.getString("source");
        newsItem.newsId = itemObj.getLong("news_id");
        newsItem.diggCount = itemObj.getLong("digg_count");
        newsItem.buryCount = itemObj.getLong("bury_count");
        newsItem.hasImage = itemObj.getBoolean("has_image");
        newsItem.hasVideo = itemObj.getBoolean("has_video");
        newsItem.m3u8VideoCount = itemObj.getInt("m3u8_video_count");
        newsItem.mp4VideoCount = itemObj.getInt("mp4_video_count");
        newsItem.commentCount = itemObj.getLong("comment_count");

        // The slot order (0 thumb, 1 middle, 2 detail) must match the getters and setters above.
        List<ImageInfo> imgList = parseImageInfoList(itemObj, "thumb_image");
        newsItem.imageInfoListArray.set(0, imgList);

        imgList = parseImageInfoList(itemObj, "middle_image");
        newsItem.imageInfoListArray.set(1, imgList);

        imgList = parseImageInfoList(itemObj, "image_detail");
        newsItem.imageInfoListArray.set(2, imgList);

        return newsItem;
    }

    /**
     * Returns null when the key is absent or holds JSON null, which leaves that slot null.
     * Otherwise the value must be an array, or getJSONArray throws JSONException.
     */
    private static List<ImageInfo> parseImageInfoList(JSONObject itemObj, String imgListFlag) throws JSONException {
        List<ImageInfo> imgList = null;
        if (itemObj.has(imgListFlag)) {
            Object objTemp = itemObj.get(imgListFlag);
            if (objTemp != JSONObject.NULL) {
                imgList = ImageInfo.parseList(itemObj.getJSONArray(imgListFlag));
            }
        }

        return imgList;
    }

    /**
     * Unwraps a list response. It returns null when message is not "success" or data is null, and
     * an empty list when data is an empty array. A missing message key throws JSONException.
     */
    public static List<NewsItem> parseList(JSONObject listObj) throws JSONException {
        List<NewsItem> newsList = null;

        if (listObj.getString("message").equals("success")) {
            if (!listObj.isNull("data")) {
                JSONArray objArray = listObj.getJSONArray("data");
                newsList = parseList(objArray);
            }
        }

        return newsList;
    }

    /**
     * Keeps array order. One bad element makes the whole call throw, so no partial list is
     * returned.
     */
    public static List<NewsItem> parseList(JSONArray objArray) throws JSONException {
        List<NewsItem> newsList = new ArrayList<NewsItem>();

        for (int i = 0; i < objArray.length(); i++) {
            JSONObject dstObj = objArray.getJSONObject(i);
            NewsItem item = parse(dstObj);
            newsList.add(item);
        }

        return newsList;
    }

    /**
     * Applies the same envelope check as parseList, but for a response whose data is a single
     * object.
     */
    public static NewsItem parseSingleItem(JSONObject jsonObj) throws JSONException {
        if (jsonObj.getString("message").equals("success") && !jsonObj.isNull("data")){
            return parse(jsonObj.getJSONObject("data"));
        } else {
            return null;
        }
    }

    /**
     * Uses the same nine fields as equals, so equal items hash alike; updateTime, tag, tagId, the
     * digg, bury and comment counts, and isVoted are ignored. 1231 and 1237 are the values
     * Boolean.hashCode uses for true and false. The newsId term folds the high 32 bits into the
     * low ones, as Long.hashCode does.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((abstractInfo == null) ? 0 : abstractInfo.hashCode());
        result = prime * result + (hasImage ? 1231 : 1237);
        result = prime * result + (hasVideo ? 1231 : 1237);
        result = prime * result + m3u8VideoCount;
        result = prime * result + mp4VideoCount;
        result = prime * result + (int) (newsId ^ (newsId >>> 32));
        result = prime * result
                + ((publishTime == null) ? 0 : publishTime.hashCode());
        result = prime * result
                + ((sourceLabel == null) ? 0 : sourceLabel.hashCode());
        result = prime * result + ((title != null) ? title.hashCode() : 0);
        return result;
    }

    /**
     * Compares by content and is stricter than getItem, which matches on newsId alone: two items
     * with the same id but an edited title are not equal. It uses getClass rather than instanceof,
     * so a subclass instance never equals a plain NewsItem.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NewsItem other = (NewsItem) obj;
        if (abstractInfo == null) {
            if (other.abstractInfo != null)
                return false;
        } else if (!abstractInfo.equals(other.abstractInfo))
            return false;
        if (hasImage != other.hasImage)
            return false;
        if (hasVideo != other.hasVideo)
            return false;
        if (m3u8VideoCount != other.m3u8VideoCount)
            return false;
        if (mp4VideoCount != other.mp4VideoCount)
            return false;
        if (newsId != other.newsId)
            return false;
        if (publishTime == null) {
            if (other.publishTime != null)
                return false;
        } else if (!publishTime.equals(other.publishTime))
            return false;
        if (sourceLabel == null) {
            if (other.sourceLabel != null)
                return false;
        } else if (!sourceLabel.equals(other.sourceLabel))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        return true;
    }
}
