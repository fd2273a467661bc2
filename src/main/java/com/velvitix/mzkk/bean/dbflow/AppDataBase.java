/*
 * Declares a DBFlow database whose name and schema version come from the two constants below.
 */
package com.velvitix.mzkk.bean.dbflow;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = AppDataBase.NAME, version = AppDataBase.VERSION)
public class AppDataBase {
    public static final String NAME = "AppDataBase";
    public static final int VERSION = 2;
}
