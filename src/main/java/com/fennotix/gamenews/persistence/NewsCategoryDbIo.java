/*
 * Links news items to categories through the newscategory table, one row per (news id, category
 * id) pair, plus a flag that says whether the link belongs to the slide set. The flag is stored as
 * the text that Boolean.toString produces and is read back with Boolean.parseBoolean. Both clear
 * and readAll select on that same text, so slide and non-slide links are listed and wiped apart
 * from each other. One lazily created instance is shared through getInstance.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.NewsCategory;

import java.util.ArrayList;
import java.util.List;

public class NewsCategoryDbIo extends NewsDbIoBase<NewsCategory> {
	
	public static final String TABLE = "newscategory";
    // fields
    public static final String COLUMN_NEWS_ID = "newsid";
    public static final String COLUMN_CATEGORY_ID = "categoryid";
    public static final String COLUMN_IS_SLIDE = "isslide";

    /**
     * The pair (newsid, categoryid) is unique, so a news item appears at most once per category,
     * whatever its slide flag.
     */
    public static final String CREATE_TABLE_STRING = 
            "CREATE TABLE "
                    + TABLE 
                    + " ("
                    + "_id" 
                    + " INTEGER PRIMARY KEY,"
                    + COLUMN_NEWS_ID
                    + " NUMBER,"
                    + COLUMN_CATEGORY_ID 
                    + " INTEGER,"
                    + COLUMN_IS_SLIDE 
                    + " TEXT,UNIQUE(" 
                    + COLUMN_NEWS_ID + "," + COLUMN_CATEGORY_ID 
                    +")"
                    + ");";

    public static final String DELETE_TABLE_STRING = "DROP TABLE IF EXISTS " + TABLE + ";";
    
    public static final String TAG = NewsCategoryDbIo.class.getSimpleName();
    
    private static NewsCategoryDbIo instance;
    
    public static NewsCategoryDbIo getInstance() {
    	if (instance == null) {
    		instance = new NewsCategoryDbIo();
    	}
    	return instance;
    }
    
    private NewsCategoryDbIo() {
    	
    }
    
    @Override
    public String getTableName() {
    	return TABLE;
    }
    
    @Override
    public NewsCategory read(Cursor curor) {
        NewsCategory item = null;
        if (curor != null) {
            long newsId = curor.getLong(curor.getColumnIndex(COLUMN_NEWS_ID));
            int categoryId = curor.getInt(curor.getColumnIndex(COLUMN_CATEGORY_ID));
            // parseBoolean yields true only for "true", ignoring case; any other text, or null,
            // reads as false.
            boolean slide = Boolean.parseBoolean(curor.getString(curor.getColumnIndex(COLUMN_IS_SLIDE)));
            item = new NewsCategory();
            item.setNewsId(newsId);
            item.setCategoryId(categoryId);
            item.setSlide(slide);
        }
        return item;
    }
    
    @Override
    public ContentValues getContentValues(NewsCategory item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NEWS_ID, item.getNewsId());
        cv.put(COLUMN_CATEGORY_ID, item.getCategoryId());
        // Stored as text so that the string equality in clear and readAll matches it exactly; true
        // becomes "true".
        cv.put(COLUMN_IS_SLIDE, Boolean.toString(item.isSlide()));
        return cv;
    }
    
    /**
     * Deletes every link with the given flag and leaves the other group alone, so clear(true)
     * empties only the slide set.
     */
    public void clear(boolean isSlide) {
        SQLiteDatabase db = database.getWritableDatabase();
        String whereClause = COLUMN_IS_SLIDE + "=?";
        String[] whereArgs = new String[] {Boolean.toString(isSlide)};
        db.delete(getTableName(), whereClause, whereArgs);
        db.close();
    }
    
    /**
     * Returns all links whose flag text equals Boolean.toString(isSlideRequired), in no set order
     * because no ordering is given, and an empty list when none match.
     */
    public List<NewsCategory> readAll(boolean isSlideRequired) {
    	List<NewsCategory> list = new ArrayList<NewsCategory>();
        SQLiteDatabase db = database.getReadableDatabase();
        String[] colums = null;
        String selections = COLUMN_IS_SLIDE + "=?" ;
        String [] selectargs = new String[] {Boolean.toString(isSlideRequired)};
        String sequence = null;
        String limit = null;
        String groupby = null;
        String having = null;
        Cursor curor = db.query(getTableName(),colums, selections, selectargs, groupby, having, sequence, limit);
        try {
            if (curor != null) {
                if (curor.getCount() != 0) {
                    while (curor.moveToNext()) {
                        NewsCategory item = read(curor);
                        list.add(item);
                    }
                }
            }
        } finally {
            curor.close();
            db.close();
        }
        return list;
    }
}
