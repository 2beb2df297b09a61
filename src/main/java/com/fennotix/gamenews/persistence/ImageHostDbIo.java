/*
 * Keeps image URIs linked to a host id and an integer type in the "imagehost" table, and maps them
 * to ImageHost objects. The readAll variant that takes an open database runs the shared per-host
 * query without closing that database. This lets the list variant run many queries on one
 * connection, while the other variants open and close their own connection. Query results come
 * back in ascending _id order. Deletes remove every row for one host id or for a list of ids.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.ImageHost;

import java.util.ArrayList;
import java.util.List;

public class ImageHostDbIo extends NewsDbIoBase<ImageHost> {

	public static final String TAG = ImageHostDbIo.class.getSimpleName();

	/**
	 * TEXT, uri
	 */
	public static final String COLUMN_URI = "uri";
	
	/**
	 * NUMBER, host id
	 */
	public static final String COLUMN_HOST_ID = "hostid";
	
	/**
	 * INTEGER, type
	 */
	public static final String COLUMN_TYPE = "type";
	
	public static final String TABLE = "imagehost";
	public static final String CREATE_TABLE_STRING =
			"CREATE TABLE " + TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ COLUMN_URI + " TEXT,"
					+ COLUMN_HOST_ID + " NUMBER,"
					+ COLUMN_TYPE + " INTEGER,"
					+ "UNIQUE(" + COLUMN_URI + "," + COLUMN_HOST_ID + "));";
	
	public static final String DELETE_TABLE_STRING =
			"DROP TABLE IF EXISTS " + TABLE + ";";
	
	private static ImageHostDbIo instance;
	
	private ImageHostDbIo() {
	}
	
	/**
	 * Created on first call and shared from then on.
	 */
	public static ImageHostDbIo getInstance() {
		if (instance == null) {
			instance = new ImageHostDbIo();
		}
		return instance;
	}

	@Override
	public String getTableName() {
        return TABLE;
	}

	/**
	 * The caller owns db: only the cursor is closed here, so the connection stays open for further
	 * queries.
	 */
	public List<ImageHost> readAll(SQLiteDatabase db, long hostId) {
		List<ImageHost> list = new ArrayList<ImageHost>();
		// read() looks up exactly these three columns by name, so each query must select at least
		// these.
		String[] columns = new String[]{
				COLUMN_URI,
				COLUMN_HOST_ID,
				COLUMN_TYPE};
		String selections = COLUMN_HOST_ID + "=?";
		String[] selectionArgs = new String[]{Long.toString(hostId)};
		String groupBy = null;
		String having = null;
		// Sorting on the row key keeps a host's images in row-key order.
		String orderBy = "_id asc";
		String limit = null;
		Cursor curor = db.query(getTableName(), columns, selections, selectionArgs, groupBy, having, orderBy, limit);
		try {
			if (curor != null && curor.getCount() != 0) {
				while (curor.moveToNext()) {
					list.add(read(curor));
				}
			}
		} finally {
			if (curor != null) {
				curor.close();
			}
		}
		return list;
	}
	
	public List<ImageHost> readAll(long hostId) {
		SQLiteDatabase db = database.getReadableDatabase();
		List<ImageHost> list;
		try {
			list = readAll(db, hostId);
		} finally {
			db.close();
		}
		return list;
	}
	
	/**
	 * For ids [5, 7], the result holds host 5's rows, then host 7's, each in _id order. An empty
	 * id list gives an empty result but still opens and closes the database.
	 */
	public List<ImageHost> readAll(List<Long> hostIdList) {
		SQLiteDatabase db = database.getReadableDatabase();
		List<ImageHost> totalList = new ArrayList<ImageHost>();
		try {
			for (Long hostId : hostIdList) {
				List<ImageHost> list = readAll(db, hostId);
				if (list != null && !list.isEmpty()) {
					totalList.addAll(list);
				}
			}
		} finally {
			db.close();
		}
		return totalList;
	}


	/**
	 * Same as the single-host query, but it also requires the type to match; both arguments are
	 * bound as strings.
	 */
	public List<ImageHost> readAll(long hostId, int type) {
		SQLiteDatabase db = database.getReadableDatabase();
		List<ImageHost> list = new ArrayList<ImageHost>();
		String[] columns = new String[]{
				COLUMN_URI,
				COLUMN_HOST_ID,
				COLUMN_TYPE};
		String selections = COLUMN_HOST_ID + "=? AND " + COLUMN_TYPE + "=?";
		String[] selectionArgs = new String[]{Long.toString(hostId), Integer.toString(type)};
		String groupBy = null;
		String having = null;
		String orderBy = "_id asc";
		String limit = null;
		Cursor curor = db.query(getTableName(), columns, selections, selectionArgs, groupBy, having, orderBy, limit);
		try {
			if (curor != null && curor.getCount() != 0) {
				while (curor.moveToNext()) {
					list.add(read(curor));
				}
			}
		} finally {
			if (curor != null) {
				curor.close();
			}
			// The database is closed in finally, so it is released even if reading a row throws.
			db.close();
		}
		return list;
	}

	@Override
	public ImageHost read(Cursor curor) {
		ImageHost item = null;
		if (curor != null) {
			String uri = curor.getString(curor.getColumnIndex(COLUMN_URI));
			long hostId = curor.getLong(curor.getColumnIndex(COLUMN_HOST_ID));
			int type = curor.getInt(curor.getColumnIndex(COLUMN_TYPE));
			item = new ImageHost();
			item.setUri(uri);
			item.setHostId(hostId);
			item.setType(type);
		}
		return item;
	}

	@Override
	public ContentValues getContentValues(ImageHost item) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_URI, item.getUri());
		cv.put(COLUMN_HOST_ID, item.getHostId());
		cv.put(COLUMN_TYPE, item.getType());
		return cv;
	}

	/**
	 * Removes every row whose hostid equals the given newsId.
	 */
	public void delete(long newsId) {
		SQLiteDatabase db = database.getWritableDatabase();
		String whereClause = COLUMN_HOST_ID + "=?";
		String[] whereArgs = new String[]{Long.toString(newsId)};
		db.delete(getTableName(), whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * Runs one delete per id on a single writable connection and closes it after the loop.
	 */
	public void delete(List<Long> newsIdList) {
		SQLiteDatabase db = database.getWritableDatabase();
		int count = 0;
		for (Long newsId : newsIdList) {
			String whereClause = COLUMN_HOST_ID + "=?";
			String[] whereArgs = new String[]{Long.toString(newsId)};
			count += db.delete(getTableName(), whereClause, whereArgs);
		}
		db.close();
	}
}
