package com.fennotix.gamenews.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.fennotix.common.base.AppBase;
import com.fennotix.common.persistence.Converter;
import com.fennotix.common.util.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻数据库读写公共基类。
 */
public abstract class NewsDbIoBase<E> implements BaseColumns, Converter<E> {
    /**
     * When true, subclasses may log extra detail; it is a compile-time constant, so code behind it
     * is dropped while it stays false.
     */
    protected static final boolean DEBUG = false;

    public static final String TAG = NewsDbIoBase.class.getSimpleName();

    protected NewsDatabase database;

    /**
     * Every DAO built on this class reaches its tables through the NewsDatabase instance for the
     * application context, fetched once here.
     */
    protected NewsDbIoBase() {
        // 获取本应用的数据库。
        database = NewsDatabase.getInstance(AppBase.getContext());
    }

    /**
     * 关闭数据库连接。
     */
    public void close() {
        // Uses the same getInstance call as the constructor, so the connection closed here, once
        // the calls still using it give back their references, is the one every DAO method
        // reopens.
        NewsDatabase database = NewsDatabase.getInstance(AppBase.getContext());
        database.close();
    }

    /**
     * 写入一条记录。
     *
     * @param item 信息对象。
     * @return 返回写入的记录索引，返回 -1 表示写入失败。
     */
    public long write(E item) {
        // 以写权限打开数据库。
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues cv = getContentValues(item);

        // insert itself reports most failures by returning -1; a constraint exception that escapes
        // ends in the same -1 result.
        try {
            return db.insert(getTableName(), null, cv);
        } catch (SQLiteConstraintException e) {
            LOG.e(TAG, e);
            return -1;
        } finally {
            // Gives back this call's reference to the shared connection (see NewsDatabase), so
            // the connection stays open for other calls.
            db.close();
        }
    }

    /**
     * 写入一组记录。
     *
     * @param itemList 信息对象列表。
     */
    public void writeList(List<E> itemList) {
        SQLiteDatabase db = database.getWritableDatabase();

        try {
            for (E item : itemList) {
                ContentValues cv = getContentValues(item);

                // Each item has its own catch, so a row that breaks a unique constraint is skipped
                // and the rest of the list is still inserted. There is no transaction, so each
                // insert commits on its own.
                try {
                    db.insert(getTableName(), null, cv);
                } catch (SQLiteConstraintException e) {
                    LOG.e(TAG, e);
                }
            }
        } finally {
            db.close();
        }
    }

    /**
     * 读取所有记录。
     *
     * @return 返回读取的信息对象列表。
     */
    public List<E> readAll() {
        SQLiteDatabase db = database.getReadableDatabase();

        List<E> list = new ArrayList<E>();
        Cursor curor = db.query(getTableName(), null, null, null, null, null, null, null);
        try {
            // An empty table gives an empty list, never null.
            if (null != curor && 0 != curor.getCount()) {
                while (curor.moveToNext()) {
                    E item = read(curor);
                    list.add(item);
                }
            }
        } finally {
            if (curor != null)
                curor.close();

            db.close();
        }

        return list;

    }

    /**
     * 清除数据库表格的所有记录。
     */
    public void clear() {
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            db.delete(getTableName(), null, null);
        } finally {
            db.close();
        }
    }

    /**
     * 获取对应信息的数据库表格名。
     */
    public String getTableName() {
        // 要求继承类自己实现。
        throw new UnsupportedOperationException();
    }

    /**
     * Subclasses must override getTableName, read and getContentValues; otherwise every method of
     * this class throws UnsupportedOperationException.
     */
    @Override
    public E read(Cursor curor) {
        // 要求继承类自己实现。
        throw new UnsupportedOperationException();
    }

    @Override
    public ContentValues getContentValues(E item) {
        // 要求继承类自己实现。
        throw new UnsupportedOperationException();
    }
}
