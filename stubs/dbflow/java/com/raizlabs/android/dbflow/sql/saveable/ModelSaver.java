// Stand-in for DBFlow's ModelSaver (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Writes one model with its adapter's SQL strings and bind methods: an update when the row
 * exists, otherwise an insert.
 */
public abstract class ModelSaver<T> {
    private ModelAdapter<T> mModelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        mModelAdapter = modelAdapter;
    }

    protected ModelAdapter<T> getModelAdapter() {
        return mModelAdapter;
    }

    public boolean save(T model, DatabaseWrapper wrapper) {
        if (mModelAdapter.exists(model, wrapper) && update(model, wrapper)) {
            return true;
        }
        return insert(model, wrapper) > -1;
    }

    /** Returns true when a row was changed. */
    public boolean update(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(mModelAdapter.getUpdateStatementQuery());
        try {
            mModelAdapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    /** Returns the new row id, or -1 when nothing was inserted. */
    public abstract long insert(T model, DatabaseWrapper wrapper);
}
