// Stand-in for DBFlow's DatabaseStatement (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/**
 * A compiled statement; bind slots count from 1.
 */
public final class DatabaseStatement {
    private final SQLiteStatement mStatement;

    DatabaseStatement(SQLiteStatement statement) {
        mStatement = statement;
    }

    public void bindStringOrNull(int index, String value) {
        if (value == null) {
            mStatement.bindNull(index);
        } else {
            mStatement.bindString(index, value);
        }
    }

    public void bindLong(int index, long value) {
        mStatement.bindLong(index, value);
    }

    /** Returns the new row id, or -1 on failure. */
    public long executeInsert() {
        return mStatement.executeInsert();
    }

    /** Returns the number of rows changed. */
    public long executeUpdateDelete() {
        return mStatement.executeUpdateDelete();
    }

    public void close() {
        mStatement.close();
    }
}
