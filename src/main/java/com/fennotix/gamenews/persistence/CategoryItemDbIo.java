/*
 * Maps CategoryItem objects to rows of the "categoryitem" SQLite table and back, through read and
 * getContentValues. All reading, writing and clearing share one lazily created instance. A
 * category's slide news items are kept through NewsItemDbIo, keyed by the category id.
 * writeWholeItems stores the categories and then each one's slides. readWholeItems reads the
 * displayed categories and then attaches their slide lists. The display flag is stored as the text
 * "true" or "false", and readAll filters on that exact text.
 */
package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.gamenews.entity.CategoryItem;
import com.fennotix.gamenews.entity.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemDbIo extends NewsDbIoBase<CategoryItem> {

	public static final String TAG = CategoryItemDbIo.class.getSimpleName();

	/**
	 * NTEXT, name
	 */
	public static final String COLUMN_NAME = "name";
	/**
	 * NTEXT, label
	 */
	public static final String COLUMN_LABEL = "label";
	/**
	 * NUMBER UNIQUE, id
	 */
	public static final String COLUMN_ID = "id";
	/**
	 * NUMBER, parentId
	 */
	public static final String COLUMN_PARENT_ID = "parentid";
	/**
	 * NUMBER, index
	 */
	public static final String COLUMN_INDEX = "_index";
	/**
	 * TEXT, icon url
	 */
	public static final String COLUMN_ICON_URL = "iconurl";
	/**
	 * TEXT, display
	 */
	public static final String COLUMN_IS_DISPLAY = "isdisplay";
	
	public static final String TABLE = "categoryitem";
	/**
	 * _id is the SQLite row key; the separate "id" column is UNIQUE, so the table can hold only
	 * one row per category id.
	 */
	public static final String CREATE_TABLE_STRING =
			"CREATE TABLE " + TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ COLUMN_NAME + " NTEXT,"
					+ COLUMN_LABEL + " NTEXT,"
					+ COLUMN_ID + " NUMBER UNIQUE,"
					+ COLUMN_PARENT_ID + " NUMBER,"
					+ COLUMN_INDEX + " NUMBER,"
					+ COLUMN_ICON_URL + " TEXT,"
					+ COLUMN_IS_DISPLAY + " TEXT);";
	public static final String DELETE_TABLE_STRING =
			"DROP TABLE IF EXISTS " + TABLE + ";";
	
	private static CategoryItemDbIo instance;
	
	private CategoryItemDbIo() {
	}
	
	/**
	 * Created on first call and shared from then on.
	 */
	public static CategoryItemDbIo getInstance() {
		if (instance == null) {
			instance = new CategoryItemDbIo();
		}
		return instance;
	}

	@Override
	public String getTableName() {
        return TABLE;
	}

	@Override
	public CategoryItem read(Cursor curor) {
		CategoryItem item = null;
		if (curor != null) {
			// Columns are found by name, so the cursor must include every column read here;
			// readAll selects all of them.
			String name = curor.getString(curor.getColumnIndex(COLUMN_NAME));
			String label = curor.getString(curor.getColumnIndex(COLUMN_LABEL));
			int id = curor.getInt(curor.getColumnIndex(COLUMN_ID));
			long parentId = curor.getLong(curor.getColumnIndex(COLUMN_PARENT_ID));
			int index = curor.getInt(curor.getColumnIndex(COLUMN_INDEX));
			String iconUrl = curor.getString(curor.getColumnIndex(COLUMN_ICON_URL));
			// parseBoolean yields true only for "true" in any letter case; null or any other text
			// reads as false.
			boolean isDisplay = Boolean.parseBoolean(curor.getString(curor.getColumnIndex(COLUMN_IS_DISPLAY)));
			item = new CategoryItem(name, label, id, parentId, index, iconUrl, isDisplay);
		}
		return item;
	}

	@Override
	public ContentValues getContentValues(CategoryItem item) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME, item.getName());
		cv.put(COLUMN_LABEL, item.getLabel());
		cv.put(COLUMN_ID, item.getId());
		cv.put(COLUMN_PARENT_ID, item.getParentId());
		cv.put(COLUMN_INDEX, item.getIndex());
		cv.put(COLUMN_ICON_URL, item.getIconUrl());
		// Written with Boolean.toString, so the flag matches the selection arguments that readAll
		// builds the same way.
		cv.put(COLUMN_IS_DISPLAY, Boolean.toString(item.isDisplay()));
		return cv;
	}
	
	/**
	 * Clears the news items and news-category rows through their own helpers, then this table.
	 */
	public void clearRelatedItems() {
		// clear related items
		NewsItemDbIo newsItemDbIo = NewsItemDbIo.getInstance();
		newsItemDbIo.clear(true);
		NewsCategoryDbIo newsCategoryDbIo = NewsCategoryDbIo.getInstance();
		newsCategoryDbIo.clear(true);
		// clear itself
		clear();
	}

	/**
	 * list must be non-null. Categories are written first, then each category's slides under its
	 * id; a category with a null or empty slide list adds no news rows.
	 */
	public void writeWholeItems(List<CategoryItem> list) {
		writeList(list);
		NewsItemDbIo newsItemDbIo = NewsItemDbIo.getInstance();
		for (CategoryItem categoryItem : list) {
			List<NewsItem> slideList = categoryItem.getSlideList();
			if (slideList != null && !slideList.isEmpty()) {
				newsItemDbIo.writeWholeItems(slideList, categoryItem.getId(), true);
			}
		}
	}
	
	public List<CategoryItem> readWholeItems() {
		// Only rows whose flag is "true" are returned; hidden categories are left out.
		List<CategoryItem> list = readAll(true);
		combine(list);
		return list;
	}

	public List<CategoryItem> readAll(boolean isDisplay) {
		SQLiteDatabase db = database.getReadableDatabase();
		List<CategoryItem> list = new ArrayList<CategoryItem>();
		// Every column is needed because read() looks up all seven by name.
		String[] columns = null; // null to select all columns
		String selections = COLUMN_IS_DISPLAY + "=?";
		String[] selectionArgs = new String[]{Boolean.toString(isDisplay)};
		String groupBy = null;
		String having = null;
		String orderBy = null;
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
			// The cursor is closed before the database, and both are closed in finally, even if
			// read() throws.
			db.close();
		}
		return list;
	}
	
	protected void combine(List<CategoryItem> list) {
		NewsItemDbIo newsItemDbIo = NewsItemDbIo.getInstance();
		for (CategoryItem item : list) {
			// This runs one slide query per category and fills the slide lists of the objects
			// already in the list, in place.
			item.setSlideList(newsItemDbIo.readWholeSlideItems(item.getId()));
		}
	}
}
