// Stand-in for DBFlow's @Table annotation (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model class and names the {@link Database} class whose file holds its table. The
 * table itself is described by the model's adapter, the class named after the model plus
 * "_Table".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();
}
