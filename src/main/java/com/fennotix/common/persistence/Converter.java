/*
 * Converts one Cursor row into an entity of type E, and an entity into ContentValues.
 */
package com.fennotix.common.persistence;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * <ul>
 * <li>方便Cursor, ContentValues和Entity之间的转化</li>
 * </ul>
 */
public interface Converter<E> {
    public E read(Cursor cursor);

    public ContentValues getContentValues(E obj);
}
