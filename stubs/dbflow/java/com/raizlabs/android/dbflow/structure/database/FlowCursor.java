// Stand-in for DBFlow's FlowCursor (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor with by-name getters that give a default (0 or null) when the column is missing or
 * NULL.
 */
public final class FlowCursor extends CursorWrapper {

    FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public int getIntOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? getInt(index) : 0;
    }

    public long getLongOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? getLong(index) : 0L;
    }

    public String getStringOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? getString(index) : null;
    }

    /** Booleans are stored as INTEGER 1 or 0. */
    public boolean getBoolean(int columnIndex) {
        return getInt(columnIndex) == 1;
    }
}
