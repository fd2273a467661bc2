// Stand-in for DBFlow's DatabaseWrapper (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * An open SQLite database. All values go in as bound parameters, never as SQL text.
 */
public final class DatabaseWrapper {
    private final SQLiteDatabase mDatabase;

    public DatabaseWrapper(SQLiteDatabase database) {
        mDatabase = database;
    }

    public void execSQL(String query, Object[] args) {
        mDatabase.execSQL(query, args);
    }

    public DatabaseStatement compileStatement(String query) {
        return new DatabaseStatement(mDatabase.compileStatement(query));
    }

    /**
     * Runs a query with its arguments bound by type (a number binds as a number, not as text).
     */
    public FlowCursor rawQuery(String query, final Object[] args) {
        Cursor cursor = mDatabase.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                    SQLiteQuery sqLiteQuery) {
                for (int i = 0; i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(sqLiteQuery, i + 1, args[i]);
                }
                return new SQLiteCursor(driver, editTable, sqLiteQuery);
            }
        }, query, null, null);
        return new FlowCursor(cursor);
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    /** True when the calling thread is inside a transaction on this database. */
    public boolean inTransaction() {
        return mDatabase.inTransaction();
    }
}
