// Stand-in for DBFlow's AutoIncrementModelSaver (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Saver for tables with an auto-increment key: inserts without the key and writes the id SQLite
 * assigned back into the model.
 */
public class AutoIncrementModelSaver<T> extends ModelSaver<T> {

    @Override
    public long insert(T model, DatabaseWrapper wrapper) {
        ModelAdapter<T> adapter = getModelAdapter();
        DatabaseStatement statement = wrapper.compileStatement(adapter.getInsertStatementQuery());
        long id;
        try {
            adapter.bindToInsertStatement(statement, model, 0);
            id = statement.executeInsert();
        } finally {
            statement.close();
        }
        if (id > -1) {
            adapter.updateAutoIncrement(model, id);
        }
        return id;
    }
}
