// Stand-in for DBFlow's Select (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language;

/**
 * The start of a SELECT; {@link #from(Class)} names the model whose table is read.
 */
public final class Select {
    private final String mStatement;

    Select(String statement) {
        mStatement = statement;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(mStatement, table);
    }
}
