/*
 * Stores news items in the newsitem table and assembles them with their category links and images,
 * which other DAOs keep. Single items are read by news id. Category lists join this table with the
 * category table and page through one category. The readWhole variants then fill each item's three
 * image slots from ImageInfoDbIo. writeWholeItems saves image rows first, then the items, then the
 * category links, while clear(boolean) walks the same relations the other way and resolves image
 * URIs from host rows before any of them are deleted. One shared instance is used, and each query
 * method opens and closes its own database handle.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.ImageHost;
import com.fennotix.gamenews.entity.ImageInfo;
import com.fennotix.gamenews.entity.ImageUrl;
import com.fennotix.gamenews.entity.NewsCategory;
import com.fennotix.gamenews.entity.NewsItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新闻信息数据库读写类。
 */
public class NewsItemDbIo extends NewsDbIoBase<NewsItem> {
    public static final String TAG = NewsItemDbIo.class.getSimpleName();

    /**
     * Returned by getTableName, so the insert, readAll and clear methods of the base class act on
     * this table.
     */
    public static final String TABLE = "newsitem";

    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ABSTRACT_INFO = "abstractinfo";
    public static final String COLUMN_PUBLISH_TIME = "publishtime"; // 发布时间。
    public static final String COLUMN_UPDATE_TIME = "updatetime";
    public static final String COLUMN_SOURCE_LABEL = "sourcelabel";

    public static final String COLUMN_NEWS_ID = "newsid";
    public static final String COLUMN_DIGG_COUNT = "diggcount";
    public static final String COLUMN_BURY_COUNT = "burycount";
    public static final String COLUMN_HAS_IMAGE = "hasimage";
    public static final String COLUMN_HAS_VIDEO = "hasvideo";
    public static final String COLUMN_M3U8_VIDEO_COUNT = "m3u8videocount";
    public static final String COLUMN_MP4_VIDEO_COUNT = "mp4videocount";
    public static final String COLUMN_COMMENT_COUNT = "commentcount";

    /**
     * The newsid column is UNIQUE, so one news item can occupy only one row. Publish and update
     * times are stored as epoch milliseconds and the two has flags as the text "true" or "false",
     * matching getContentValues and read(Cursor).
     */
    public static final String CREATE_TABLE_STRING = new StringBuilder("CREATE TABLE ").append(TABLE).append(" (")
            .append(_ID + " INTEGER PRIMARY KEY").append(",").append(COLUMN_TITLE + " NTEXT").append(",").append(COLUMN_ABSTRACT_INFO + " NTEXT").append(",").append(COLUMN_PUBLISH_TIME + " NUMBER").append(",")
            .append(COLUMN_UPDATE_TIME + " NUMBER").append(",").append(COLUMN_SOURCE_LABEL + " NTEXT").append(",")
            .append(COLUMN_NEWS_ID + " NUMBER UNIQUE").append(",")
            .append(COLUMN_DIGG_COUNT + " NUMBER").append(",")
            .append(COLUMN_BURY_COUNT + " NUMBER").append(",").append(COLUMN_HAS_IMAGE + " TEXT").append(",").append(COLUMN_HAS_VIDEO + " TEXT").append(",").append(COLUMN_M3U8_VIDEO_COUNT + " NUMBER").append(",")
            .append(COLUMN_MP4_VIDEO_COUNT + " NUMBER").append(",").append(COLUMN_COMMENT_COUNT + " NUMBER")
            .append(");").toString();

    public static final String DELETE_TABLE_STRING = new StringBuilder("DROP TABLE IF EXISTS ").append(TABLE).append(";").toString();

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static NewsItemDbIo instance = null;

    private NewsItemDbIo() {
        // DO NOTHING!
    }

    /**
     * The first call builds the instance, whose base constructor binds it to the app's database;
     * each later call returns that same object.
     */
    public static NewsItemDbIo getInstance() {
        if (instance == null) {
            instance = new NewsItemDbIo();
        }

        return instance;
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    /**
     * 根据资讯序号读取对应的条目。
     *
     * @param newsId 资讯序号。
     * @return 对应的资讯条目。
     */
    public NewsItem read(long newsId) {
        SQLiteDatabase db = database.getReadableDatabase();
        final String columns[] = null;
        final String selections = COLUMN_NEWS_ID + "=?";
        final String selectionArgs[] = new String[]{Long.toString(newsId)};
        final String group = null;
        final String having = null;
        // With newsid unique, at most one row can match. Descending _id still makes the newest
        // insert come first if several ever did, and only that first row is read.
        final String order = _ID + " desc";
        final String limit = null;
        Cursor curor = db.query(getTableName(), columns, selections, selectionArgs, group, having, order, limit);
        NewsItem newsItem = null;
        try {
            // When the count is zero the check stops early and newsItem stays null, so an unknown
            // news id returns null.
            if (null != curor && 0 != curor.getCount() && curor.moveToNext()) {
                newsItem = read(curor);
            }
        } finally {
            if (curor != null) {
                curor.close();
            }

            db.close();
        }

        return newsItem;
    }

    /**
     * 在数据库中查找指定类别中不在放映列表的资讯列表。
     *
     * @param columnId       类别序号。
     * @param limitCount     返回条目的数量限制。
     * @param startPos       开始读取的记录索引。
     * @param lastUpdateTime 只返回更新时间不晚于此时间的条目。
     * @return 可以返回的条目列表。
     */
    public List<NewsItem> readItems(int columnId, int limitCount, int startPos, long lastUpdateTime) {
        SQLiteDatabase db = database.getReadableDatabase();

        List<NewsItem> itemList = new ArrayList<NewsItem>();

        // The numbers are passed as strings so that MessageFormat adds no locale grouping
        // separators (1000 would become "1,000"), and the doubled quotes produce a quoted SQL
        // literal, so the slide column is compared with the text 'false'. GROUP BY folds several
        // category rows of one news item into one result, with the newest update time first.
        // Example: limitCount 20 and startPos 40 return the third page of 20 items whose update
        // time is at or before lastUpdateTime.
        final String sqlStr = MessageFormat.format("SELECT * FROM {0} INNER JOIN {1} ON {1}.{2} = {3} AND {0}.{4} = {1}.{5} AND {0}.{6} <= {7} AND {1}.{8} = ''{9}'' GROUP BY {0}.{4} ORDER BY {0}.{6} DESC LIMIT {10} OFFSET {11}", getTableName(), NewsCategoryDbIo.getInstance().getTableName(),
                NewsCategoryDbIo.COLUMN_CATEGORY_ID, Integer.toString(columnId), COLUMN_NEWS_ID, NewsCategoryDbIo.COLUMN_NEWS_ID, COLUMN_UPDATE_TIME, Long.toString(lastUpdateTime),
                NewsCategoryDbIo.COLUMN_IS_SLIDE, Boolean.toString(false),
                Integer.toString(limitCount), Integer.toString(startPos));
        // The joined cursor holds the columns of both tables; read(Cursor) picks the news columns
        // by name.
        Cursor curor = db.rawQuery(sqlStr, null);

        NewsItem item = null;
        try {
            if (null != curor && 0 != curor.getCount()) {
                while (curor.moveToNext()) {
                    item = read(curor);
                    itemList.add(item);
                }
            }
        } finally {
            if (curor != null) {
                curor.close();
            }

            db.close();
        }

        return itemList;
    }

    /**
     * 在数据库中查找指定类别中在放映列表的资讯列表。
     *
     * @param columnId 类别序号。
     * @return 可以返回的条目列表。
     */
    public List<NewsItem> readSlideItems(int columnId) {
        SQLiteDatabase db = database.getReadableDatabase();

        List<NewsItem> itemList = new ArrayList<NewsItem>();

        // Same join as readItems, but it keeps only the rows flagged 'true' for the slide list,
        // with no time cutoff and no paging, and still puts the newest update time first.
        final String sqlStr = MessageFormat.format("SELECT * FROM {0} INNER JOIN {1} ON {1}.{2} = {3} AND {0}.{4} = {1}.{5} AND {1}.{6} = ''{7}'' GROUP BY {0}.{4} ORDER BY {0}.{8} DESC", getTableName(), NewsCategoryDbIo.getInstance().getTableName(),
                NewsCategoryDbIo.COLUMN_CATEGORY_ID, Integer.toString(columnId), COLUMN_NEWS_ID, NewsCategoryDbIo.COLUMN_NEWS_ID, NewsCategoryDbIo.COLUMN_IS_SLIDE, Boolean.toString(true), COLUMN_UPDATE_TIME);
        Cursor curor = db.rawQuery(sqlStr, null);

        NewsItem item = null;
        try {
            if (null != curor && 0 != curor.getCount()) {
                while (curor.moveToNext()) {
                    item = read(curor);
                    itemList.add(item);
                }
            }
        } finally {
            if (curor != null) {
                curor.close();
            }

            db.close();
        }

        return itemList;
    }

    /**
     * Fills slots 0, 1 and 2 of the item's image list array with the images of each type for this
     * news id, replacing what was there. The array must already hold at least three slots, because
     * ArrayList.set throws otherwise.
     */
    protected void combine(NewsItem item) {
        ImageInfoDbIo imgIo = ImageInfoDbIo.getInstance();
        final int typeNum = 3;
        for (int i = 0; i < typeNum; ++i) {
            List<ImageInfo> imgList = imgIo.readWholeItems(item.getNewsId(), i);
            item.getImageInfoListArray().set(i, imgList);
        }
    }

    /**
     * Returns null without any image lookup when the news id is not stored.
     */
    public NewsItem readWholeItem(long newsId) {
        NewsItem item = read(newsId);
        if (item != null) {
            combine(item);
        }
        return item;
    }

    /**
     * Does the same filling as combine(NewsItem) for each item in turn; an empty list does
     * nothing.
     */
    protected void combine(List<NewsItem> itemList) {
        ImageInfoDbIo imgIo = ImageInfoDbIo.getInstance();

        for (NewsItem item : itemList) {
            final int typeNum = 3;
            for (int i = 0; i < typeNum; ++i) {
                List<ImageInfo> imgList = imgIo.readWholeItems(item.getNewsId(), i);
                item.getImageInfoListArray().set(i, imgList);
            }
        }
    }

    /**
     * Does the paged category read and then fills the images; see readItems for the paging and the
     * time rule.
     */
    public List<NewsItem> readWholeItems(int columnId, int limitCount, int startPos, long lastUpdateTime) {
        List<NewsItem> itemList = readItems(columnId, limitCount, startPos, lastUpdateTime);

        combine(itemList);

        return itemList;
    }

    public List<NewsItem> readWholeSlideItems(int columnId) {
        List<NewsItem> itemList = readSlideItems(columnId);

        combine(itemList);

        return itemList;
    }

    /**
     * Turns each image into one host row linking its URI to the news id and slot type, plus one
     * URL row per URL string. It then writes the images, the URLs and the hosts, in that order.
     * Each image's URL list must be non-null, since it is iterated directly.
     */
    private void writeImageInfoItems(List<ImageInfo> imgList, long newsId, int type) {
        if (imgList != null && !imgList.isEmpty()) {
            ImageInfoDbIo imgInfoIo = ImageInfoDbIo.getInstance();
            ImageHostDbIo imgHostIo = ImageHostDbIo.getInstance();
            ImageUrlDbIo imgUrlIo = ImageUrlDbIo.getInstance();

            List<ImageHost> imgHostList = new ArrayList<>();
            List<ImageUrl> imgUrlList = new ArrayList<>();
            for (ImageInfo imageInfo : imgList) {
                ImageHost hostItem = new ImageHost(imageInfo.getUri(), newsId, type);
                imgHostList.add(hostItem);

                List<String> urlList = imageInfo.getUrlList();
                for (String url : urlList) {
                    imgUrlList.add(new ImageUrl(imageInfo.getUri(), url));
                }
            }

            imgInfoIo.writeList(imgList);
            imgUrlIo.writeList(imgUrlList);
            imgHostIo.writeList(imgHostList);
        }
    }

    /**
     * Links every item to categoryId with the given slide flag and writes the images of each
     * non-empty slot, using the slot index as the image type. It then inserts the items and
     * finally the category links. Because newsid is unique, an item that is already stored keeps
     * its old row; update is the way to change it.
     */
    public void writeWholeItems(List<NewsItem> itemList, int categoryId, boolean isSlideItem) {
        List<NewsCategory> newsCategoryList = new ArrayList<>();

        for (NewsItem item : itemList) {
            NewsCategory newsCategory = new NewsCategory(item.getNewsId(), categoryId, isSlideItem);
            newsCategoryList.add(newsCategory);

            ArrayList<List<ImageInfo>> imgListArray = item.getImageInfoListArray();
            for (int i = 0; i < imgListArray.size(); ++i) {
                List<ImageInfo> imgList = imgListArray.get(i);
                if (imgList == null || imgList.isEmpty()) {
                    continue;
                }

                writeImageInfoItems(imgList, item.getNewsId(), i);
            }
        }

        writeList(itemList);

        NewsCategoryDbIo newsCategoryIo = NewsCategoryDbIo.getInstance();
        newsCategoryIo.writeList(newsCategoryList);
    }

    /**
     * 修改指定的 item 在数据库中的记录。
     *
     * @param item 带有修改内容的条目。
     * @return 返回被修改条目的数量。
     */
    public int update(NewsItem item) {
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues cv = getContentValues(item);

        StringBuilder builder = new StringBuilder();
        // Matches on newsid rather than _id, so the caller only needs the item's news id.
        builder.append(COLUMN_NEWS_ID).append("=?");
        String whereClause = builder.toString();
        String[] whereArgs = new String[]{Long.toString(item.getNewsId())};

        try {
            // Rewrites every mapped column and returns the number of rows changed, which is 0 when
            // the news id is not stored.
            return db.update(getTableName(), cv, whereClause, whereArgs);
        } finally {
            db.close();
        }
    }

    @Override
    public NewsItem read(Cursor curor) {
        if (curor == null) {
            return null;
        }

        // Columns are found by name, so this works both on plain queries and on the joined cursors
        // of readItems and readSlideItems.
        String title = curor.getString(curor.getColumnIndex(COLUMN_TITLE));
        String abstractInfo = curor.getString(curor.getColumnIndex(COLUMN_ABSTRACT_INFO));
        // Times come back as the epoch milliseconds that getContentValues stored.
        Date publishTime = new Date(curor.getLong(curor.getColumnIndex(COLUMN_PUBLISH_TIME)));
        Date updateTime = new Date(curor.getLong(curor.getColumnIndex(COLUMN_UPDATE_TIME)));

        String sourceLabel = curor.getString(curor.getColumnIndex(COLUMN_SOURCE_LABEL));
        // In the joined cursors both tables have a newsid column, but the join condition makes the
        // two values equal.
        long newsId = curor.getLong(curor.getColumnIndex(NewsItemDbIo.COLUMN_NEWS_ID));
        long diggCount = curor.getLong(curor.getColumnIndex(COLUMN_DIGG_COUNT));
        long buryCount = curor.getLong(curor.getColumnIndex(NewsItemDbIo.COLUMN_BURY_COUNT));
        // The flags are stored as text; parseBoolean gives true only for "true" (ignoring case),
        // so null or any other value reads as false.
        boolean hasImage = Boolean.parseBoolean(curor.getString(curor.getColumnIndex(COLUMN_HAS_IMAGE)));
        boolean hasVideo = Boolean.parseBoolean(curor.getString(curor.getColumnIndex(COLUMN_HAS_VIDEO)));
        int m3u8VideoCount = curor.getInt(curor.getColumnIndex(COLUMN_M3U8_VIDEO_COUNT));
        int mp4VideoCount = curor.getInt(curor.getColumnIndex(COLUMN_MP4_VIDEO_COUNT));
        long commentCount = curor.getLong(curor.getColumnIndex(COLUMN_COMMENT_COUNT));

        //create an news item object.
        NewsItem item = new NewsItem();
        item.setTitle(title);
        item.setAbstractInfo(abstractInfo);
        item.setPublishTime(publishTime);
        item.setUpdateTime(updateTime);
        item.setSourceLabel(sourceLabel);
        item.setNewsId(newsId);
        item.setDiggCount(diggCount);
        item.setBuryCount(buryCount);
        item.setHasImage(hasImage);
        item.setHasVideo(hasVideo);
        item.setM3u8VideoCount(m3u8VideoCount);
        item.setMp4VideoCount(mp4VideoCount);
        item.setCommentCount(commentCount);

        return item;
    }

    @Override
    public ContentValues getContentValues(NewsItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TITLE, item.getTitle());
        cv.put(COLUMN_ABSTRACT_INFO, item.getAbstractInfo());
        // The publish and update times must be non-null, because getTime is called on them
        // directly.
        cv.put(COLUMN_PUBLISH_TIME, item.getPublishTime().getTime());
        cv.put(COLUMN_UPDATE_TIME, item.getUpdateTime().getTime());
        cv.put(COLUMN_SOURCE_LABEL, item.getSourceLabel());
        cv.put(COLUMN_NEWS_ID, item.getNewsId());
        cv.put(COLUMN_DIGG_COUNT, item.getDiggCount());
        cv.put(COLUMN_BURY_COUNT, item.getBuryCount());
        // Written as "true" or "false" to match the parseBoolean read in read(Cursor).
        cv.put(COLUMN_HAS_IMAGE, Boolean.toString(item.isHasImage()));
        cv.put(COLUMN_HAS_VIDEO, Boolean.toString(item.isHasVideo()));
        cv.put(COLUMN_M3U8_VIDEO_COUNT, item.getM3u8VideoCount());
        cv.put(COLUMN_MP4_VIDEO_COUNT, item.getMp4VideoCount());
        cv.put(COLUMN_COMMENT_COUNT, item.getCommentCount());

        return cv;
    }

    /**
     * 删除属于（或不属于）放映列表的资讯及其引用的内容、图片等。
     *
     * @param isSlideItem 是否删除放映列表的资讯。
     */
    public void clear(boolean isSlideItem) {
        // Collects the news ids linked with the given slide flag and finds their image host rows
        // to get the image URIs. It then deletes URLs and image infos by URI, and hosts, content
        // and news items by id.
        NewsCategoryDbIo newsCategoryIo = NewsCategoryDbIo.getInstance();
        // 获取要删除的资讯类别记录。
        List<NewsCategory> newsCategoryList = newsCategoryIo.readAll(isSlideItem);

        ImageHostDbIo imgHostIo = ImageHostDbIo.getInstance();
        ImageInfoDbIo imgInfoIo = ImageInfoDbIo.getInstance();
        ImageUrlDbIo imgUrlIo = ImageUrlDbIo.getInstance();
        NewsContentDbIo newsContentIo = NewsContentDbIo.getInstance();

        List<Long> newsIdList = new ArrayList<Long>();
        List<String> imgUriList = new ArrayList<String>();
        // 把要删除的资讯序号组成一个用于数据库查询的 List。
        if (newsCategoryList != null && !newsCategoryList.isEmpty()) {
            for (NewsCategory newsCategory : newsCategoryList) {
                newsIdList.add(newsCategory.getNewsId());
            }
        }

        // Host rows are read before imgHostIo.delete removes them, since the image URIs come from
        // them. With no matching category rows, both lists stay empty.
        List<ImageHost> imgHostList = imgHostIo.readAll(newsIdList);
        for (ImageHost imgHost : imgHostList) {
            imgUriList.add(imgHost.getUri());
        }

        imgUrlIo.delete(imgUriList);
        imgInfoIo.delete(imgUriList);
        imgHostIo.delete(newsIdList);
        newsContentIo.delete(newsIdList);
        delete(newsIdList);
    }

    /**
     * Removes only this table's row for the news id; image and content rows stay in place.
     */
    public void delete(long newsId) {
        SQLiteDatabase db = database.getWritableDatabase();
        // 设置搜索条件。
        String selection = COLUMN_NEWS_ID + "=?";
        // 设置搜索条件的值。
        String[] selectionArgs = new String[]{Long.toString(newsId)};
        db.delete(getTableName(), selection, selectionArgs);

        db.close();
    }

    /**
     * 删除指定的资讯条目。
     *
     * @param newsIdList 资讯序号列表。
     */
    public void delete(List<Long> newsIdList) {
        // Runs one delete per id on a single open handle; an id that is not stored deletes
        // nothing.
        SQLiteDatabase db = database.getWritableDatabase();

        int count = 0;
        for (Long newsId : newsIdList) {
            // 设置搜索条件。
            String selection = COLUMN_NEWS_ID + "=?";
            // 设置搜索条件的值。
            String[] selectionArgs = new String[]{Long.toString(newsId)};
            count += db.delete(getTableName(), selection, selectionArgs);
        }

        db.close();
    }
}
