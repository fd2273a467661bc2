// Stand-in for DBFlow's @Database annotation (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a database class: the file is named {@link #name()} and opened at {@link #version()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    String name();

    int version();
}
