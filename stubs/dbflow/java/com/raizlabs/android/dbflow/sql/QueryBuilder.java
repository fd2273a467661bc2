// Stand-in for DBFlow's QueryBuilder (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql;

/**
 * SQL text helpers.
 */
public final class QueryBuilder {

    private QueryBuilder() {
    }

    /**
     * Wraps a column or table name in backticks unless it already is: "id" and "`id`" both give
     * "`id`".
     */
    public static String quoteIfNeeded(String name) {
        if (name.length() > 1 && name.startsWith("`") && name.endsWith("`")) {
            return name;
        }
        return "`" + name + "`";
    }
}
