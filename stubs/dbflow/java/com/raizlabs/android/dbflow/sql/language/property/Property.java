// Stand-in for DBFlow's Property (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A column holding values of type T, used to build conditions on it.
 */
public class Property<T> implements IProperty {
    private final String mColumnName;

    /** table is the model class the column belongs to; conditions only need the column name. */
    public Property(Class<?> table, String columnName) {
        mColumnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    /** The condition column = value, with the value bound as a parameter. */
    public Operator eq(T value) {
        return new Operator(mColumnName, value);
    }
}
