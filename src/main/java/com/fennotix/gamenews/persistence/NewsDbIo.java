/*
 * Runs the schema statements of every table class as one group: createTables issues each class's
 * CREATE TABLE and deleteTables each DROP TABLE IF EXISTS. Both work on the connection that
 * NewsDatabase passes in from onCreate and onUpgrade.
 */
package com.fennotix.gamenews.persistence;

import android.database.sqlite.SQLiteDatabase;

public class NewsDbIo {

    public static final String TAG = NewsDbIo.class.getSimpleName();

    private static final Integer DB_SYNC_LOCK = Integer.valueOf(0);

    /**
     * A plain CREATE TABLE fails when the table already exists, so this fits an empty schema or a
     * call right after deleteTables.
     */
    public static void createTables(final SQLiteDatabase db) {
        db.execSQL(CategoryItemDbIo.CREATE_TABLE_STRING);
        db.execSQL(ImageHostDbIo.CREATE_TABLE_STRING);
        db.execSQL(ImageUrlDbIo.CREATE_TABLE_STRING);
        db.execSQL(ImageInfoDbIo.CREATE_TABLE_STRING);
        db.execSQL(NewsContentDbIo.CREATE_TABLE_STRING);
        db.execSQL(NewsLabelItemDbIo.CREATE_TABLE_STRING);
        db.execSQL(RelatedNewsItemDbIo.CREATE_TABLE_STRING);
        db.execSQL(NewsItemDbIo.CREATE_TABLE_STRING);
        db.execSQL(NewsCategoryDbIo.CREATE_TABLE_STRING);
    }

    /**
     * IF EXISTS lets each drop succeed even when that table is missing.
     */
    public static void deleteTables(final SQLiteDatabase db) {
        db.execSQL(CategoryItemDbIo.DELETE_TABLE_STRING);
        db.execSQL(ImageHostDbIo.DELETE_TABLE_STRING);
        db.execSQL(ImageUrlDbIo.DELETE_TABLE_STRING);
        db.execSQL(ImageInfoDbIo.DELETE_TABLE_STRING);
        db.execSQL(NewsContentDbIo.DELETE_TABLE_STRING);
        db.execSQL(NewsLabelItemDbIo.DELETE_TABLE_STRING);
        db.execSQL(RelatedNewsItemDbIo.DELETE_TABLE_STRING);
        db.execSQL(NewsItemDbIo.DELETE_TABLE_STRING);
        db.execSQL(NewsCategoryDbIo.DELETE_TABLE_STRING);
    }
}
