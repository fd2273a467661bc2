// Stand-in for DBFlow's SQLOperator (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A WHERE condition: writes its SQL with a {@code ?} for each value and adds the values to args
 * in the same order.
 */
public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
