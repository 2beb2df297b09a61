/*
 * Opens and upgrades the app's SQLite database news.db, and can seed it from a prebuilt copy
 * shipped in the assets. initDatabase checks whether the database file can be opened; if not, it
 * lets SQLiteOpenHelper create the file and then overwrites it with the asset's bytes. The DAOs
 * open their connections through the instance returned by getInstance. On a fresh schema onCreate
 * builds every table through NewsDbIo, and a version change drops and recreates them all,
 * discarding the stored data.
 */
package com.fennotix.gamenews.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennotix.common.util.LOG;
import com.fennotix.gamenews.MyApp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NewsDatabase extends SQLiteOpenHelper {

    public static final String TAG = NewsDatabase.class.getSimpleName();

    public static final String DATABASE = "news.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and rebuilds all
     * tables.
     */
    public static final int VERSION = 5;
    
    private String dbPath;

    private Context context;

    private static NewsDatabase instance;
    /**
     * Synchronized, so concurrent first calls still produce one helper.
     */
    public static synchronized NewsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NewsDatabase(context);
            
        }
        return instance;
    }
    
    /**
     * Uses a helper of its own rather than the shared instance, and turns a failed copy into an
     * Error.
     */
    public static void initDatabase(Context context) {
        NewsDatabase db = new NewsDatabase(context);
        try {
            db.createDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
    }

    /**
     * The database counts as present when it opens read-only; a missing or unreadable file raises
     * SQLiteException, which is logged and reported as false.
     */
    public static boolean isDatabaseExists() {
        SQLiteDatabase checkDb = null;
        try {
            checkDb = SQLiteDatabase.openDatabase(MyApp.getContext().getDatabasePath(DATABASE).getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            LOG.e(TAG, e.getStackTrace().toString());
        }
        if (checkDb != null) {
            checkDb.close();
        }
        return checkDb != null ? true : false;
    }

    private NewsDatabase(Context context) {
        super(context, DATABASE, null, VERSION);
        this.context = context;
        // Resolved once so that copyDatabase writes to the same file that SQLiteOpenHelper opens.
        dbPath = context.getDatabasePath(DATABASE).getAbsolutePath();
    }

    private NewsDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * getReadableDatabase makes SQLite create the file and its directory first; it is closed
     * again before copyDatabase overwrites that file with the asset's bytes.
     */
    public void createDatabase() throws IOException {
        boolean dbExist = isDatabaseExists();
        if (!dbExist) {
            this.getReadableDatabase().close();
            // Also closes the helper's own open database, so no connection held by this helper
            // stays open while the file is replaced.
            close();
            copyDatabase();
        }
    }

    private void copyDatabase() throws IOException {
        // Copies the asset in chunks of up to 8096 bytes until read reports the end of the stream.
        InputStream myInput = context.getAssets().open(DATABASE);
        OutputStream myOutput = new FileOutputStream(dbPath);
        byte[] buffer = new byte[8096];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Every call takes its own reference to the one shared connection, and the DAOs' close after
     * each call gives back just that reference. So a close on one thread never closes the
     * connection while another thread still uses it.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    /**
     * SQLiteOpenHelper calls this when the file has no schema version yet; it creates all tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	NewsDbIo.createTables(db);
    }

    /**
     * Drops and then recreates every table, so no rows carry over to the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	NewsDbIo.deleteTables(db);
    	NewsDbIo.createTables(db);
    }
    
    /**
     * Looks in sqlite_master for a table with the trimmed name; a count above zero means it
     * exists, and a null name or any exception yields false.
     */
    public boolean isTableExist(String tableName) {
        boolean result = false;
        if(tableName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[] {tableName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
        } catch (Exception e) {
            LOG.w(TAG, e.getStackTrace().toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
