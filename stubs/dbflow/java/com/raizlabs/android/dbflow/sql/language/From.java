// Stand-in for DBFlow's From/Where query classes (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A SELECT or DELETE on the table of model T, with optional conditions joined by AND. Condition
 * values are bound as parameters. Methods without a DatabaseWrapper use the model's database.
 */
public final class From<T> {
    private final String mStatement;
    private final ModelAdapter<T> mAdapter;
    private final List<SQLOperator> mConditions = new ArrayList<>();

    From(String statement, Class<T> table) {
        mStatement = statement;
        mAdapter = FlowManager.getModelAdapter(table);
    }

    public From<T> where(SQLOperator... conditions) {
        Collections.addAll(mConditions, conditions);
        return this;
    }

    /** All matching rows as models; empty, never null, when none match. */
    public List<T> queryList() {
        List<T> models = new ArrayList<>();
        FlowCursor cursor = query(getDatabase(), "");
        try {
            while (cursor.moveToNext()) {
                models.add(load(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first matching row as a model, or null when none matches. */
    public T querySingle() {
        FlowCursor cursor = query(getDatabase(), " LIMIT 1");
        try {
            return cursor.moveToFirst() ? load(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** For a {@link SQLite#selectCountOf()} query: true when the count is above zero. */
    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = query(wrapper, "");
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Runs the statement without reading rows, as for a DELETE. */
    public void execute() {
        List<Object> args = new ArrayList<>();
        String sql = buildQuery(args);
        getDatabase().execSQL(sql, args.toArray());
    }

    private DatabaseWrapper getDatabase() {
        return mAdapter.getDatabaseDefinition().getWritableDatabase();
    }

    private FlowCursor query(DatabaseWrapper wrapper, String suffix) {
        List<Object> args = new ArrayList<>();
        String sql = buildQuery(args) + suffix;
        return wrapper.rawQuery(sql, args.toArray());
    }

    private String buildQuery(List<Object> args) {
        StringBuilder query = new StringBuilder(mStatement).append(" FROM ").append(mAdapter.getTableName());
        for (int i = 0; i < mConditions.size(); i++) {
            query.append(i == 0 ? " WHERE " : " AND ");
            mConditions.get(i).appendConditionToQuery(query, args);
        }
        return query.toString();
    }

    private T load(FlowCursor cursor) {
        T model = mAdapter.newInstance();
        mAdapter.loadFromCursor(cursor, model);
        return model;
    }
}
