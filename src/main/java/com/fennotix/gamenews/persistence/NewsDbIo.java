package com.fennotix.gamenews.persistence;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the schema for all nine tables. createTables and deleteTables must name the same tables so
 * that onUpgrade leaves a complete schema.
 */
public class NewsDbIo {

    public static final String TAG = NewsDbIo.class.getSimpleName();

    private static final Integer DB_SYNC_LOCK = Integer.valueOf(0);

    /**
     * These statements have no IF NOT EXISTS, so running them where any of the tables already
     * exists throws. For that reason onUpgrade drops everything first.
     */
    public static void createTables(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categoryitem (_id INTEGER PRIMARY KEY,name NTEXT,label NTEXT,id NUMBER UNIQUE,parentid NUMBER,_index NUMBER,iconurl TEXT,isdisplay TEXT);");
        db.execSQL("CREATE TABLE imagehost (_id INTEGER PRIMARY KEY,uri TEXT,hostid NUMBER,type INTEGER,UNIQUE(uri,hostid));");
        db.execSQL(ImageUrlDbIo.CREATE_TABLE_STRING);
        db.execSQL(ImageInfoDbIo.CREATE_TABLE_STRING);
        db.execSQL(NewsContentDbIo.CREATE_TABLE_STRING);
        db.execSQL("CREATE TABLE newslabelitem (_id INTEGER PRIMARY KEY,hostid NUMBER,name NTEXT,label NTEXT,UNIQUE(hostid,name,label));");
        db.execSQL("CREATE TABLE relatednewsitem (_id INTEGER PRIMARY KEY,hostid NUMBER,newsid NUMBER,title NTEXT,UNIQUE(hostid,newsid));");
        db.execSQL("CREATE TABLE newsitem (_id INTEGER PRIMARY KEY,title NTEXT,abstractinfo NTEXT,publishtime NUMBER,updatetime NUMBER,sourcelabel NTEXT,newsid NUMBER UNIQUE,diggcount NUMBER,burycount NUMBER,hasimage TEXT,hasvideo TEXT,m3u8videocount NUMBER,mp4videocount NUMBER,commentcount NUMBER);");
        db.execSQL(NewsCategoryDbIo.CREATE_TABLE_STRING);
    }

    /**
     * IF EXISTS lets this run on a database that has only some of the tables, or none of them.
     */
    public static void deleteTables(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS categoryitem;");
        db.execSQL("DROP TABLE IF EXISTS imagehost;");
        db.execSQL(ImageUrlDbIo.DELETE_TABLE_STRING);
        db.execSQL(ImageInfoDbIo.DELETE_TABLE_STRING);
        db.execSQL(NewsContentDbIo.DELETE_TABLE_STRING);
        db.execSQL("DROP TABLE IF EXISTS newslabelitem;");
        db.execSQL("DROP TABLE IF EXISTS relatednewsitem;");
        db.execSQL("DROP TABLE IF EXISTS newsitem;");
        db.execSQL(NewsCategoryDbIo.DELETE_TABLE_STRING);
    }
}
