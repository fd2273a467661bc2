// Stand-in for DBFlow's Delete (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Whole-table deletes.
 */
public final class Delete {

    private Delete() {
    }

    /** Deletes every row of the model's table, at once on the calling thread. */
    public static <T> void table(Class<T> table) {
        SQLite.delete(table).execute();
    }
}
