// Stand-in for DBFlow's BaseModel (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Base of the model classes: a model saves itself through its adapter.
 */
public class BaseModel {

    /**
     * Inserts this model, or updates its row when it already exists. Returns true when a row was
     * written.
     */
    @SuppressWarnings("unchecked")
    public boolean save(DatabaseWrapper databaseWrapper) {
        ModelAdapter<BaseModel> adapter = (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
        return adapter.save(this, databaseWrapper);
    }
}
