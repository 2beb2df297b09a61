/*
 * Keeps related-news links in the relatednewsitem table, each tying a host news id to another news
 * id and that news item's title. Inserts go through the base class via getContentValues, and
 * UNIQUE(hostid, newsid) stops one host from listing the same related news twice. readAll(long)
 * returns one host's links in insertion order, and read(Cursor) maps a row back to a link.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.RelatedNewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关新闻项目数据库读写类。
 */
public class RelatedNewsItemDbIo extends NewsDbIoBase<RelatedNewsItem> {
    public static final String TAG = RelatedNewsItemDbIo.class.getSimpleName();

    public static final String TABLE = "relatednewsitem";

    public static final String COLUMN_HOST_ID = "hostid";
    public static final String COLUMN_NEWS_ID = "newsid";
    public static final String COLUMN_TITLE = "title";

    /**
     * Unlike the label table, the uniqueness ignores the title, so a second link with the same
     * host and news id but a new title is rejected rather than stored.
     */
    public static final String CREATE_TABLE_STRING = new StringBuilder("CREATE TABLE ").append(TABLE).append(" (").append(_ID + " INTEGER PRIMARY KEY").append(",")
            .append(COLUMN_HOST_ID + " NUMBER").append(",").append(COLUMN_NEWS_ID + " NUMBER").append(",").append(COLUMN_TITLE + " NTEXT").append(",").append("UNIQUE(")
            .append(COLUMN_HOST_ID + ",").append(COLUMN_NEWS_ID).append(")").append(");").toString();

    public static final String DELETE_TABLE_STRING = new StringBuilder("DROP TABLE IF EXISTS ").append(TABLE).append(";").toString();

    private static RelatedNewsItemDbIo instance = null;

    private RelatedNewsItemDbIo() {
        // DO NOTHING!
    }

    /**
     * Creates the shared instance on the first call, and returns it on every call.
     */
    public static RelatedNewsItemDbIo getInstance() {
        if (instance == null) {
            instance = new RelatedNewsItemDbIo();
        }

        return instance;
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    /**
     * @param hostId 所属新闻的索引序号。
     * @return 所属新闻的相关新闻项目列表。
     */
    public List<RelatedNewsItem> readAll(long hostId) {
        SQLiteDatabase db = database.getReadableDatabase();

        List<RelatedNewsItem> itemList = new ArrayList<RelatedNewsItem>();

        final String columns[] = null;
        final String selections = COLUMN_HOST_ID + "=?";
        final String selectionArgs[] = new String[]{
                Long.toString(hostId)
        };
        final String group = null;
        final String having = null;
        // Ascending _id keeps the links in insertion order; a host with no links gives an empty
        // list.
        final String order = _ID + " asc";
        final String limit = null;
        Cursor curor = db.query(getTableName(), columns, selections, selectionArgs, group, having, order, limit);
        try {
            if (null != curor && 0 != curor.getCount()) {
                while (curor.moveToNext()) {
                    RelatedNewsItem item = read(curor);
                    itemList.add(item);
                }
            }
        } finally {
            if (curor != null) {
                curor.close();
            }
        }

        return itemList;
    }

    @Override
    public RelatedNewsItem read(Cursor curor) {
        if (curor == null) {
            return null;
        }

        long hostId = curor.getLong(curor.getColumnIndex(COLUMN_HOST_ID));
        long newsId = curor.getLong(curor.getColumnIndex(COLUMN_NEWS_ID));
        String title = curor.getString(curor.getColumnIndex(COLUMN_TITLE));

        // hostId is the news item that owns the link, and newsId is the related item the link
        // points to.
        RelatedNewsItem item = new RelatedNewsItem(hostId, newsId, title);

        return item;
    }

    @Override
    public ContentValues getContentValues(RelatedNewsItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_HOST_ID, item.getHostId());
        cv.put(COLUMN_NEWS_ID, item.getNewsId());
        cv.put(COLUMN_TITLE, item.getTitle());

        return cv;
    }
}
