/*
 * Persists the full text of news articles in the newscontent table, one row per news id holding
 * title, body and source URL. read(long) fetches an article by news id and converts the row
 * through read(Cursor), while getContentValues supplies the values the inherited write stores. The
 * delete methods remove articles by a single id or by a list of ids. One lazily created instance
 * is shared through getInstance.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.NewsContent;

import java.util.List;

public class NewsContentDbIo extends NewsDbIoBase<NewsContent> {
	
	public static final String TABLE = "newscontent";
    // fields
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_NEWS_ID = "newsid";
    public static final String COLUMN_SRC_URL = "srcurl";

    /**
     * newsid is UNIQUE, so each news item has at most one stored article; the NUMBER type gives
     * the column numeric affinity in SQLite.
     */
    public static final String CREATE_TABLE_STRING = 
            "CREATE TABLE "
                    + TABLE 
                    + " ("
                    + "_id" 
                    + " INTEGER PRIMARY KEY,"
                    + COLUMN_TITLE 
                    + " NTEXT," 
                    + COLUMN_CONTENT
                    + " NTEXT,"
                    + COLUMN_NEWS_ID 
                    + " NUMBER UNIQUE,"
                    + COLUMN_SRC_URL
                    + " TEXT"
                    + ");";

    public static final String DELETE_TABLE_STRING = "DROP TABLE IF EXISTS " + TABLE + ";";
    
    public static final String TAG = NewsContentDbIo.class.getSimpleName();
    
    private static NewsContentDbIo instance;
    
    public static NewsContentDbIo getInstance() {
    	if (instance == null) {
    		instance = new NewsContentDbIo();
    	}
    	return instance;
    }
    
    private NewsContentDbIo() {
    	
    }
    
    @Override
    public String getTableName() {
    	return TABLE;
    }
	
	/**
	 * The news id is bound as its decimal string, and because newsid has numeric affinity, SQLite
	 * compares it as a number. Returns null when no row matches.
	 */
	public NewsContent read(long newsId) {
        NewsContent item = null;
        SQLiteDatabase db = database.getReadableDatabase();
        String[] colums = null;
        String selections = COLUMN_NEWS_ID + "=?" ;
        String [] selectargs = new String[] {Long.toString(newsId)};
        String groupby = null;
        String having = null;
        // Descending _id puts the highest-id match first, and only that first row is read.
        String sequence = "_id desc";
        String limit = null;
        Cursor curor = db.query(getTableName(),colums, selections, selectargs, groupby, having, sequence, limit);
        if (curor != null) {
            try {
                if (curor.getCount() != 0 && curor.moveToNext()) {
                    item = read(curor);
                }
            } finally {
                if (curor != null) {
                    curor.close();
                }
            }
        }
        return item;
    }
	
    /**
     * Columns are read by name from the cursor's current row; a null cursor yields null.
     */
    @Override   
    public NewsContent read(Cursor curor) {
    	NewsContent item = null;
        if (curor != null) {
            String title = curor.getString(curor.getColumnIndex(COLUMN_TITLE));
            String content = curor.getString(curor.getColumnIndex(COLUMN_CONTENT));
            long newsId = curor.getLong(curor.getColumnIndex(COLUMN_NEWS_ID));
            String sourceUrl = curor.getString(curor.getColumnIndex(COLUMN_SRC_URL));
            item = new NewsContent(title, content, newsId, sourceUrl);
        }
        return item;
    }
    
    @Override
    public ContentValues getContentValues(NewsContent item) {
        ContentValues cv = new ContentValues();
        cv.put(NewsContentDbIo.COLUMN_TITLE, item.getTitle());
        cv.put(NewsContentDbIo.COLUMN_CONTENT, item.getContent());
        // _id is left out so that SQLite assigns it on insert.
        cv.put(NewsContentDbIo.COLUMN_NEWS_ID, item.getNewsId());
        cv.put(NewsContentDbIo.COLUMN_SRC_URL, item.getSrcUrl());
        return cv;
    }
	
    /**
     * Deletes the article for one news id; when no row matches, nothing is deleted and no error is
     * raised.
     */
    public void delete(long newsId) {
        SQLiteDatabase db = database.getWritableDatabase();
        String whereClause = NewsContentDbIo.COLUMN_NEWS_ID + "=?";
        String[] whereArgs = new String[] {Long.toString(newsId)};
        db.delete(getTableName(), whereClause, whereArgs);
        db.close();
    }

	/**
	 * One connection is used across the loop and closed once at the end.
	 */
	public void delete(List<Long> newsIdList) {
		int sum = 0;
        SQLiteDatabase db = database.getWritableDatabase();
        for (Long newsId : newsIdList) {
	        String whereClause = NewsContentDbIo.COLUMN_NEWS_ID + "=?";
	        String[] whereArgs = new String[] {Long.toString(newsId)};
	        sum +=db.delete(getTableName(), whereClause, whereArgs);
        }
        db.close();
	}
	
}
