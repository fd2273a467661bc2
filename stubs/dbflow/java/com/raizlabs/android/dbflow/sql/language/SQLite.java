// Stand-in for DBFlow's SQLite query entry (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Starts queries: {@code SQLite.select().from(X.class).where(...).queryList()} and the like.
 */
public final class SQLite {

    private SQLite() {
    }

    public static Select select() {
        return new Select("SELECT *");
    }

    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*)");
    }

    public static <T> From<T> delete(Class<T> table) {
        return new From<>("DELETE", table);
    }
}
