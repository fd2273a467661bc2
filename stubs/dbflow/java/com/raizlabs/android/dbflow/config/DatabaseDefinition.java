// Stand-in for DBFlow's DatabaseDefinition (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SQLite database file, named after the database, and the adapters of the models stored in
 * it. A model's table is created (CREATE TABLE IF NOT EXISTS, from its adapter) when its adapter
 * is first needed, so neither a new file nor a version upgrade needs any step of its own.
 */
public final class DatabaseDefinition {
    private final SQLiteOpenHelper mHelper;
    private final Map<Class<?>, ModelAdapter<?>> mAdapters = new ConcurrentHashMap<>();

    DatabaseDefinition(Context context, String name, int version) {
        mHelper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created per adapter on first use, see getModelAdapter.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // No migrations: existing tables and rows are kept as they are.
            }
        };
    }

    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    public DatabaseWrapper getWritableDatabase() {
        return new DatabaseWrapper(mHelper.getWritableDatabase());
    }

    /**
     * Builds the adapter X_Table of model X with its (DatabaseDefinition) constructor and creates
     * its table. A table created inside a transaction is kept only if that transaction commits,
     * so such an adapter is not recorded and the next use runs the (idempotent) CREATE TABLE IF
     * NOT EXISTS again. No lock is held while the SQL runs, since another thread may be inside a
     * transaction that needs an adapter too.
     */
    @SuppressWarnings("unchecked")
    <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) mAdapters.get(modelClass);
        if (adapter == null) {
            try {
                adapter = (ModelAdapter<T>) Class.forName(modelClass.getName() + "_Table")
                        .getConstructor(DatabaseDefinition.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No adapter for " + modelClass.getName(), e);
            }
            DatabaseWrapper database = getWritableDatabase();
            database.execSQL(adapter.getCreationQuery(), new Object[0]);
            if (!database.inTransaction()) {
                mAdapters.put(modelClass, adapter);
            }
        }
        return adapter;
    }
}
