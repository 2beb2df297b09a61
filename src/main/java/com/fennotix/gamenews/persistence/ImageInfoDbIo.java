/*
 * Maps ImageInfo objects to rows of the imageinfo table, where each image is keyed by a unique uri
 * and carries width, height, title and a local path. A lookup goes through read(String), which
 * opens a connection, selects by uri and hands the first row to read(Cursor). readWholeItems first
 * asks ImageHostDbIo for a host's image uris, loads each image that way, and then combine attaches
 * each image's URL list from ImageUrlDbIo. Saves either update the row with the same uri or fall
 * back to the inherited write, and clear removes an image's URL rows before the image row itself.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.ImageHost;
import com.fennotix.gamenews.entity.ImageInfo;
import com.fennotix.gamenews.entity.ImageUrl;

import java.util.ArrayList;
import java.util.List;

public class ImageInfoDbIo extends NewsDbIoBase<ImageInfo> {
	
	public static final String TABLE = "imageinfo";
    // fields
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_LOCAL_PATH = "localpath";

    /**
     * The UNIQUE constraint on uri makes it the lookup key for every read, update and delete in
     * this class, and SQLite rejects a second row with the same uri.
     */
    public static final String CREATE_TABLE_STRING = 
            "CREATE TABLE "
                    + TABLE 
                    + " ("
                    + "_id" 
                    + " INTEGER PRIMARY KEY,"                                  // primary integer key
                    + COLUMN_WIDTH
                    + " INTEGER,"                                                        // no key
                    + COLUMN_HEIGHT 
                    + " INTEGER," + COLUMN_TITLE
                    + " NTEXT," + COLUMN_URI
                    + " TEXT UNIQUE,"
                    + COLUMN_LOCAL_PATH + " TEXT" 
                    + ");";
    
    public static final String DELETE_TABLE_STRING = "DROP TABLE IF EXISTS " + TABLE + ";";

    public static final String TAG = ImageInfoDbIo.class.getSimpleName();
    
    /**
     * Created lazily by the first getInstance call and then shared by every caller.
     */
    private static ImageInfoDbIo instance;
    
    public static ImageInfoDbIo getInstance() {
    	if (instance == null) {
    		instance = new ImageInfoDbIo();    		
    	}
    	return instance;
    }
    
    private ImageInfoDbIo() {
    	
    }
    
    @Override
    public String getTableName() {
    	return TABLE;
    }
    
    /**
     * Returns the row whose uri equals the argument, or null when none matches; since uri is
     * unique, at most one row can match. The connection is closed on both branches, including when
     * the cursor is null.
     */
    public ImageInfo read(String uri) {
        ImageInfo item = null;
        SQLiteDatabase db = database.getReadableDatabase();
        String[] colums = new String[] {COLUMN_WIDTH, COLUMN_HEIGHT, COLUMN_TITLE, COLUMN_URI, COLUMN_LOCAL_PATH};
        String selections = COLUMN_URI + "=?" ;
        String [] selectargs = new String[] {uri};
        String groupby = null;
        String having = null;
        String orderby = null;
        String limit = null;
        Cursor curor = db.query(getTableName(),colums, selections, selectargs, groupby, having, orderby, limit);
        if (curor != null) {
            try {
                // moveToNext puts the cursor on its first row, which read(Cursor) needs before it
                // can read columns.
                if (curor.getCount() != 0 && curor.moveToNext()) {
                    item = read(curor);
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
        return item;
    }
    
    /**
     * Fills each image's URL list in place from the imageurl rows that share its uri, in the
     * ascending _id order that ImageUrlDbIo.readAll returns. An image with no URL rows gets an
     * empty list, not null, and each image costs one separate query.
     */
    protected void combine(List<ImageInfo> imgInfoList) {
    	ImageUrlDbIo imgUrlIo = ImageUrlDbIo.getInstance();
    	for (ImageInfo img : imgInfoList) {
    		List<ImageUrl> imgUrlList = imgUrlIo.readAll(img.getUri());
    		List<String> urlList = new ArrayList<String>();
    		for (ImageUrl e : imgUrlList) {
    			urlList.add(e.getUrl());
    		}
    		img.setUrlList(urlList);
    	}
    }

	/**
	 * Host entries whose uri has no imageinfo row are dropped, so the result can be shorter than
	 * the host list: three host entries with one image missing give two items. The result keeps
	 * the order of the host list.
	 */
	public List<ImageInfo> readWholeItems(long hostId, int type) {
		ImageHostDbIo imgHostDbIo = ImageHostDbIo.getInstance();
		List<ImageHost> imghostList =  imgHostDbIo.readAll(hostId, type);
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		for (ImageHost imghost : imghostList) {
			ImageInfo item = read(imghost.getUri());
			if (item != null) {
				list.add(item);
			}
		}
		combine(list);
		return list;
	}

    /**
     * The cursor must already be on a row, and columns are found by name, so the projection must
     * include all five columns, as the one in read(String) does. A null cursor yields null.
     */
    @Override    
    public ImageInfo read(Cursor curor) {
        ImageInfo item = null;
        if (curor != null) {
            int width = curor.getInt(curor.getColumnIndex(COLUMN_WIDTH));
            int height = curor.getInt(curor.getColumnIndex(COLUMN_HEIGHT));
            String title = curor.getString(curor.getColumnIndex(COLUMN_TITLE));
            String uri = curor.getString(curor.getColumnIndex(COLUMN_URI));
            String localpath = curor.getString(curor.getColumnIndex(COLUMN_LOCAL_PATH));
            
            item = new ImageInfo();
            item.setWidth(width);
            item.setHeight(height);
            item.setTitle(title);
            item.setUri(uri);
            item.setLocalPath(localpath);
        }
        return item;
    }    
    
    /**
     * The keys are the column constants, so the same values serve both insert and update; _id is
     * left out so that SQLite assigns it on insert.
     */
    @Override
    public ContentValues getContentValues(ImageInfo item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_WIDTH, item.getWidth());
        cv.put(COLUMN_HEIGHT, item.getHeight());
        cv.put(COLUMN_TITLE, item.getTitle());
        cv.put(COLUMN_URI, item.getUri());
        cv.put(COLUMN_LOCAL_PATH, item.getLocalPath());
        return cv;
    }
    
    /**
     * Only checks whether any row has the uri; the ordering has no effect on the result.
     */
    public boolean isExist(String uri) {
    	boolean found = false;
        SQLiteDatabase db = database.getReadableDatabase();
        String[] colums = null;
        String selections = COLUMN_URI + "=?";
        String [] selectargs = new String[] {uri};
        String sequence = "_id asc";
        String limit = null;
        String groupby = null;
        String having = null;
        Cursor curor = db.query(getTableName(),colums, selections, selectargs, groupby, having, sequence, limit);
        if (curor != null) {
            try {
                found = (curor.getCount() != 0);
            } finally {
                if (curor != null) {
                    curor.close();
                }
                db.close();
            }
        } else {
            db.close();
        }
        return found;
    }

	/**
	 * Rows are matched by the item's uri, so this method cannot change the uri itself. It returns
	 * the number of rows changed, which is 0 when no row has that uri.
	 */
	public int update(ImageInfo item) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues cv = getContentValues(item);
		String whereClause = COLUMN_URI + "=?";
		String[] whereArgs = new String[] {item.getUri()};
		try {
			return db.update(getTableName(), cv, whereClause, whereArgs);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Calls update when a row with the item's uri already exists and the inherited write
	 * otherwise, so saving the same image twice changes the one row instead of failing on the
	 * unique uri.
	 */
	public void insertOrUpdate(ImageInfo item) {
		boolean exist = isExist(item.getUri());
		if (exist) {
			update(item);
		} else {
			write(item);
		}
	}

	public void delete(String uri) {
        SQLiteDatabase db = database.getWritableDatabase();
        String whereClause = COLUMN_URI + "=?";
        String[] whereArgs = new String[] {uri};
        db.delete(getTableName(), whereClause, whereArgs);
        db.close();
	}
	
	/**
	 * All deletes share one connection, which is closed after the loop; a uri with no row deletes
	 * nothing.
	 */
	public void delete(List<String> uriList) {
		int count = 0;
        SQLiteDatabase db = database.getWritableDatabase();
		for (String uri : uriList) {
	        String whereClause = COLUMN_URI + "=?";
	        String[] whereArgs = new String[] {uri};
	        count += db.delete(getTableName(), whereClause, whereArgs);
		}
        db.close();
	}
	
	/**
	 * The URL rows go first, then the image row; both are keyed by the same uri.
	 */
	public void clear(String uri) {
		ImageUrlDbIo imgUrlDbIo = ImageUrlDbIo.getInstance();
		imgUrlDbIo.delete(uri);
		delete(uri);
	}
	
}
