// Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point: holds the application context and one {@link DatabaseDefinition} per
 * {@link Database} class, opened on first use.
 */
public final class FlowManager {
    private static Context sContext;
    private static final Map<Class<?>, DatabaseDefinition> sDatabases = new HashMap<>();

    private FlowManager() {
    }

    /**
     * Must run before any database use, normally in Application.onCreate. A later call (a new
     * Application, as in each Robolectric test) starts over with no databases.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sDatabases.clear();
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        if (sContext == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        DatabaseDefinition database = sDatabases.get(databaseClass);
        if (database == null) {
            Database annotation = databaseClass.getAnnotation(Database.class);
            database = new DatabaseDefinition(sContext, annotation.name(), annotation.version());
            sDatabases.put(databaseClass, database);
        }
        return database;
    }

    /**
     * The adapter of a model class, from the database its {@link Table} annotation names.
     */
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        return getDatabase(modelClass.getAnnotation(Table.class).database()).getModelAdapter(modelClass);
    }
}
