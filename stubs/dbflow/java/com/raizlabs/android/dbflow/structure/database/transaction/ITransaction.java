// Stand-in for DBFlow's ITransaction (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Work run inside one database transaction.
 */
public interface ITransaction {
    void execute(DatabaseWrapper databaseWrapper);
}
