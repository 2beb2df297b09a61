/*
 * Keeps the label entries of a news item (host id, name, label) in the newslabelitem table and
 * reads them back for one host. Writes go through the insert methods of the base class via
 * getContentValues, and the UNIQUE(hostid, name, label) constraint stops an identical triple from
 * being stored twice. readAll(long) returns one host's rows in insertion order, and read(Cursor)
 * maps a row back to an entry.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.NewsLabelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签项目数据库读写类。
 */
public class NewsLabelItemDbIo extends NewsDbIoBase<NewsLabelItem> {
    public static final String TAG = NewsLabelItemDbIo.class.getSimpleName();

    public static final String TABLE = "newslabelitem";

    public static final String COLUMN_HOST_ID = "hostid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LABEL = "label";

    /**
     * Builds "CREATE TABLE newslabelitem (_id INTEGER PRIMARY KEY,hostid NUMBER,name NTEXT,label
     * NTEXT,UNIQUE(hostid,name,label));", so one host may still hold the same name with different
     * labels.
     */
    public static final String CREATE_TABLE_STRING = new StringBuilder("CREATE TABLE ").append(TABLE).append(" (").append(
            _ID + " INTEGER PRIMARY KEY")
            .append(",").append(COLUMN_HOST_ID + " NUMBER").append(",").append(
                    COLUMN_NAME + " NTEXT").append(",").append(COLUMN_LABEL + " NTEXT").append(",").append("UNIQUE(").append(
                    COLUMN_HOST_ID + ",").append(COLUMN_NAME + ",").append(COLUMN_LABEL).append(")").append(");").toString();

    public static final String DELETE_TABLE_STRING = new StringBuilder("DROP TABLE IF EXISTS ").append(TABLE).append(";").toString();

    private static NewsLabelItemDbIo instance = null;

    private NewsLabelItemDbIo() {
        // DO NOTHING!
    }

    /**
     * Creates the shared instance on the first call, and returns it on every call.
     */
    public static NewsLabelItemDbIo getInstance() {
        if (instance == null) {
            instance = new NewsLabelItemDbIo();
        }

        return instance;
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    /**
     *
     * @param hostId 所属新闻的索引序号。
     * @return 所属新闻的标签项目列表。
     */
    public List<NewsLabelItem> readAll(long hostId) {
        SQLiteDatabase db = database.getReadableDatabase();

        List<NewsLabelItem> itemList = new ArrayList<NewsLabelItem>();

        final String columns[] = null;
        final String selections = COLUMN_HOST_ID + "=?";
        final String selectionArgs[] = new String[]{Long.toString(hostId)};
        final String group = null;
        final String having = null;
        // Ascending _id returns the labels in the order they were inserted; an unknown host gives
        // an empty list.
        final String order = _ID + " asc";
        final String limit = null;
        Cursor curor = db.query(getTableName(), columns, selections, selectionArgs, group, having, order, limit);
        try {
            if (null != curor && 0 != curor.getCount()) {
                while (curor.moveToNext()) {
                    NewsLabelItem item = read(curor);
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

    @Override
    public NewsLabelItem read(Cursor curor) {
        if (curor == null) {
            return null;
        }

        long hostId = curor.getLong(curor.getColumnIndex(COLUMN_HOST_ID));
        String name = curor.getString(curor.getColumnIndex(COLUMN_NAME));
        String label = curor.getString(curor.getColumnIndex(COLUMN_LABEL));

        // Only the three stored fields are restored; _id is not read.
        NewsLabelItem item = new NewsLabelItem(hostId, name, label);

        return item;
    }

    @Override
    public ContentValues getContentValues(NewsLabelItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_HOST_ID, item.getHostId());
        cv.put(COLUMN_NAME, item.getName());
        cv.put(COLUMN_LABEL, item.getLabel());

        return cv;
    }
}
