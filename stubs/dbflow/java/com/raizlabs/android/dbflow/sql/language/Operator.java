// Stand-in for DBFlow's Operator (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * The condition {@code column = ?}, its value bound as a parameter.
 */
public final class Operator implements SQLOperator {
    private final String mColumnName;
    private final Object mValue;

    /** columnName is already quoted. */
    public Operator(String columnName, Object value) {
        mColumnName = columnName;
        mValue = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(mColumnName).append("=?");
        args.add(mValue);
    }
}
