// Stand-in for DBFlow's ModelAdapter (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps model class T to its table: the SQL strings, and how a model is bound to a statement and
 * read from a cursor. Each model's subclass is named after it plus "_Table".
 */
public abstract class ModelAdapter<T> {
    private final DatabaseDefinition mDatabaseDefinition;
    private ModelSaver<T> mModelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        mDatabaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return mDatabaseDefinition;
    }

    public boolean save(T model, DatabaseWrapper wrapper) {
        if (mModelSaver == null) {
            ModelSaver<T> saver = createSingleModelSaver();
            saver.setModelAdapter(this);
            mModelSaver = saver;
        }
        return mModelSaver.save(model, wrapper);
    }

    public abstract Class<T> getModelClass();

    public abstract T newInstance();

    public abstract Property getProperty(String name);

    public abstract void updateAutoIncrement(T model, Number id);

    public abstract Number getAutoIncrementingId(T model);

    public abstract ModelSaver<T> createSingleModelSaver();

    public abstract IProperty[] getAllColumnProperties();

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToContentValues(ContentValues values, T model);

    /** Binds the columns of getInsertStatementQuery, shifted by start slots. */
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    /** Binds the columns of getCompiledStatementQuery. */
    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract String getAutoIncrementingColumnName();

    public abstract String getCompiledStatementQuery();

    public abstract String getCreationQuery();

    public abstract String getDeleteStatementQuery();

    public abstract String getInsertStatementQuery();

    /** The table name, already quoted with backticks. */
    public abstract String getTableName();

    public abstract String getUpdateStatementQuery();
}
