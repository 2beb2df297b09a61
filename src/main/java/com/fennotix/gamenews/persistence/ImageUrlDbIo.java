/*
 * Stores the URLs that belong to an image as rows of the imageurl table, one row per (uri, url)
 * pair, where uri matches the image's uri in imageinfo. readAll returns an image's URLs ordered by
 * _id, read(Cursor) and getContentValues convert between rows and ImageUrl objects, and the delete
 * methods remove all URLs of one image or of several. One lazily built instance is shared by
 * callers such as ImageInfoDbIo.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.ImageUrl;

import java.util.ArrayList;
import java.util.List;

public class ImageUrlDbIo extends NewsDbIoBase<ImageUrl> {
	
	public static final String TABLE = "imageurl";
    // fields
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_URL = "url";

    /**
     * The composite UNIQUE allows many URLs per uri but rejects the same url twice for one uri.
     */
    public static final String CREATE_TABLE_STRING = 
            "CREATE TABLE "
                    + TABLE 
                    + " ("
                    + "_id" 
                    + " INTEGER PRIMARY KEY,"
                    + COLUMN_URI
                    + " TEXT,"
                    + COLUMN_URL 
                    + " TEXT,UNIQUE("
                    + COLUMN_URI + "," + COLUMN_URL 
                    +")"
                    + ");";
    
    public static final String DELETE_TABLE_STRING = "DROP TABLE IF EXISTS " + TABLE + ";";

    public static final String TAG = ImageUrlDbIo.class.getSimpleName();
    
    private static ImageUrlDbIo instance;
    
    public static ImageUrlDbIo getInstance() {
    	if (instance == null) {
    		instance = new ImageUrlDbIo();
    	}
    	return instance;
    }
    
    private ImageUrlDbIo() {
    	
    }
    
    @Override
    public String getTableName() {
    	return TABLE;
    }
    
	/**
	 * Returns the rows in ascending _id order, and an empty list, never null, when the uri has no
	 * rows. Each row is read while the cursor is open, and both cursor and connection are closed
	 * in the finally block.
	 */
	public List<ImageUrl> readAll(String uri) {
        List<ImageUrl> list = new ArrayList<ImageUrl>();
        SQLiteDatabase db = database.getReadableDatabase();
        String[] colums = new String[] {ImageUrlDbIo.COLUMN_URI, ImageUrlDbIo.COLUMN_URL};
        String selections = ImageUrlDbIo.COLUMN_URI + "=?" ;
        String [] selectargs = new String[] {uri};
        String sequence = "_id asc";
        String limit = null;
        String groupby = null;
        String having = null;
        Cursor curor = db.query(getTableName(),colums, selections, selectargs, groupby, having, sequence, limit);
        if (curor != null) {
            try {
                if (curor.getCount() != 0) {
                    while (curor.moveToNext()) {
                        ImageUrl item = read(curor);
                        list.add(item);
                    }
                }
            } finally {
                if (curor != null) {
                    curor.close();
                }
                db.close();
            }
        } else {
            db.close();
        }
        return list;
	}

	/**
	 * Reads by column name from the cursor's current row, so the projection must contain both uri
	 * and url; a null cursor yields null.
	 */
	@Override
	public ImageUrl read(Cursor curor) {
		ImageUrl item = null;
		if (curor != null) {
			String uri = curor.getString(curor.getColumnIndex(COLUMN_URI));
			String url = curor.getString(curor.getColumnIndex(COLUMN_URL));
			
			item = new ImageUrl();
			item.setUri(uri);
			item.setUrl(url);
		}
		return item;
	}

	@Override
	public ContentValues getContentValues(ImageUrl item) {
		 ContentValues cv = new ContentValues();
	     cv.put(ImageUrlDbIo.COLUMN_URI, item.getUri());
	     cv.put(ImageUrlDbIo.COLUMN_URL, item.getUrl());
		return cv;
	}

	/**
	 * Removes every URL row of the image, because uri alone is not unique in this table.
	 */
	public void delete(String uri) {
        SQLiteDatabase db = database.getWritableDatabase();
        String whereClause = ImageUrlDbIo.COLUMN_URI + "=?";
        String[] whereArgs = new String[] {uri};
        db.delete(getTableName(), whereClause, whereArgs);
        db.close();
	}

	/**
	 * One connection serves the whole list and is closed once at the end; a uri with no rows
	 * deletes nothing.
	 */
	public void delete(List<String> uriList) {
		int count = 0;
        SQLiteDatabase db = database.getWritableDatabase();
		for (String uri : uriList) {
	        String whereClause = ImageUrlDbIo.COLUMN_URI + "=?";
	        String[] whereArgs = new String[] {uri};
	        count += db.delete(getTableName(), whereClause, whereArgs);
		}
        db.close();
	}
	
}
