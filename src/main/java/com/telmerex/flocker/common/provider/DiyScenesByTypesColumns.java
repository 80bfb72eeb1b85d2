/*
 * Gives the URI and create statement for the diy_scenes_by_types table, which stores a text code,
 * an integer type and a text sort in each row under an integer _ID key.
 */
package com.telmerex.flocker.common.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DiyScenesByTypesColumns implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.baseUri,
            "diy_scenes_by_types");

    public static final void createTable(SQLiteDatabase db) {
        String V14_CREATE_SCENE_BYCATEGORY_TABLE = "CREATE TABLE if NOT EXISTS "
                + "diy_scenes_by_types" + " ("
                + _ID + " INTEGER PRIMARY KEY, "
                + "code TEXT, "
                +"type INTEGER, "
                + "sort TEXT "
                + ")";

        // IF NOT EXISTS makes a repeat call do nothing, even when an existing table has different
        // columns.
        db.execSQL(V14_CREATE_SCENE_BYCATEGORY_TABLE);
    }
}
