/*
 * Defines the comment table's URI and the SQL that creates it or upgrades an older copy.
 * createTable builds all eight columns in one step. createLegacyTable makes the five-column form,
 * which addCommenterPropColumn and then addUserIdAndShareCodeColumns bring up to the same column
 * set. Because of IF NOT EXISTS, a create call on a database that already has the table changes
 * nothing.
 */
package com.telmerex.flocker.common.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public final class CommentColumns implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.baseUri, "comment");

    public static final void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS comment (" +
                _ID + " INTEGER PRIMARY KEY, " +
                "scene_id INTEGER, " +
                "commenter TEXT, " +
                "content TEXT, " +
                "time INTEGER, " +
                "commenter_prop INTEGER, " +
                "user_id TEXT, " +
                "share_code TEXT" +
                ")");
    }

    public static final void createLegacyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS comment (" +
                _ID + " INTEGER PRIMARY KEY, " +
                "scene_id INTEGER, " +
                "commenter TEXT, " +
                "content TEXT, " +
                "time INTEGER" +
                ")");
    }

    /**
     * ALTER TABLE throws if the column already exists, so run this only once, on a table built by
     * createLegacyTable.
     */
    public static final void addCommenterPropColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE comment" +
                " ADD COLUMN commenter_prop INTEGER ");
    }

    /**
     * The two statements run one after the other with no transaction here, so if the second
     * throws, user_id stays added.
     */
    public static final void addUserIdAndShareCodeColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE comment ADD COLUMN user_id TEXT ");
        db.execSQL("ALTER TABLE comment ADD COLUMN share_code TEXT ");
    }
}
