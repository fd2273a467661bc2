// Stand-in for DBFlow's IProperty (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column of a model's table; the adapters list their columns as an IProperty array.
 */
public interface IProperty {
}
