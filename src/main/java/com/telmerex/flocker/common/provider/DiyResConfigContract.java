/*
 * Defines the diyresconfig content URI and the SQL that creates or upgrades its table. createTable
 * builds the full ten-column layout, and createTableLegacy builds an eight-column one without
 * kernel or category_code. addKernelColumn and addCategoryCodeColumn each add one of those two
 * columns, so a legacy table can be brought up to the createTable shape.
 */
package com.telmerex.flocker.common.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.telmerex.flocker.common.AppFeatures;

public final class DiyResConfigContract implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.baseUri,
            "diyresconfig");

    public static final void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table already exists, so an older table keeps
        // its columns and gains kernel or category_code only through the add methods; rows
        // inserted here without a kernel value get NULL.
        db.execSQL("CREATE TABLE if NOT EXISTS "
                + "diyresconfig" + " ("
                + _ID + " INTEGER PRIMARY KEY, "
                + "resid" + " TEXT, "
                + "resiconstate"
                + " INTEGER, "
                + "resstate"
                + " INTEGER DEFAULT 0, "
                + "restype"
                + " INTEGER, "
                + "updatetime"
                + " INTEGER, "
                + "createtime"
                + " INTEGER, "
                + "content"
                + " TEXT ,"
                + "kernel"
                + " INTEGER ,"
                + "category_code"
                + " TEXT )"
        );
    }

    // add the "kernel" column
    public static final void addKernelColumn(SQLiteDatabase db) {
        // Rows already in the table get AppFeatures.kernelVersion as their kernel value; there is
        // no existence check here, so the table must not already have a kernel column or SQLite
        // throws.
        db.execSQL("ALTER TABLE "
                + "diyresconfig"
                + " ADD COLUMN " + "kernel" + " INTEGER DEFAULT "
                + AppFeatures.kernelVersion);
    }

    public static final void addCategoryCodeColumn(SQLiteDatabase db) {
        // The column check lets this run more than once without error; rows that existed before
        // the ALTER get NULL category_code.
        if (!LockscreenProvider.columnExists(db,
                "diyresconfig", "category_code")) {
            db.execSQL("ALTER TABLE " + "diyresconfig"
                    + " ADD COLUMN " + "category_code"
                    + " TEXT ");
        }
    }

    /**
     * Same first eight columns as createTable, in the same order, so applying both add methods
     * afterwards yields the full layout.
     */
    public static final void createTableLegacy(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS "
                + "diyresconfig" + " ("
                + _ID + " INTEGER PRIMARY KEY, "
                + "resid" + " TEXT, "
                + "resiconstate"
                + " INTEGER, "
                + "resstate"
                + " INTEGER DEFAULT 0, "
                + "restype"
                + " INTEGER, "
                + "updatetime"
                + " INTEGER, "
                + "createtime"
                + " INTEGER, "
                + "content"
                + " TEXT )"
        );
    }
}
