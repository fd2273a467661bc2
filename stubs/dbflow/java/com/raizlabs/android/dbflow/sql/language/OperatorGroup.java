// Stand-in for DBFlow's OperatorGroup (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND, written in parentheses.
 */
public final class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> mConditions = new ArrayList<>();

    private OperatorGroup() {
    }

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(SQLOperator condition) {
        mConditions.add(condition);
        return this;
    }

    /**
     * Values go into args as bound parameters, unlike DBFlow, whose conditions write their values
     * into the SQL text.
     */
    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append('(');
        for (int i = 0; i < mConditions.size(); i++) {
            if (i > 0) {
                query.append(" AND ");
            }
            mConditions.get(i).appendConditionToQuery(query, args);
        }
        query.append(')');
    }
}
