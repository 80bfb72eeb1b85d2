/*
 * Defines the scene_diy_save table for saved scenes: a fresh-install schema plus upgrade steps for
 * older databases. createTable builds every column and a unique index on code directly.
 * createLegacyTable builds an older sixteen-column form that already has the share columns.
 * addMetadataColumns and addCommentsColumn then add the other eighteen columns, and
 * restoreCodeIndex sets up the same code index. Run restoreCodeIndex after addMetadataColumns,
 * because addMetadataColumns creates a unique share_code index that restoreCodeIndex drops. An
 * upgraded table ends up with the same columns in a different order, so read columns by name, not
 * by position.
 */
package com.telmerex.flocker.common.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SceneDiySaveColumns implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.baseUri, "scene_diy_save");

    public static final void createTable(SQLiteDatabase db) {
        // This fresh-install form already has every column the upgrade methods add, so none of
        // them may run after it; each ALTER would throw on a duplicate column.
        db.execSQL("CREATE TABLE if NOT EXISTS scene_diy_save (" +    // diy scene
                _ID + " INTEGER PRIMARY KEY, " +
                "code TEXT, " +
                "scene_name TEXT, " +
                "thumb TEXT, " +
                "thumb_url TEXT, " +
                "time INTEGER DEFAULT 0, " +
                "scene_select INTEGER DEFAULT 0, " +
                "plan_path TEXT, " +
                "full_img_path TEXT, " +
                "wallpaper_path TEXT, " +
                "author TEXT, " +
                "share_code TEXT, " +
                "description TEXT, " +
                "privilege INTEGER DEFAULT 0, " +
                "label TEXT, " +
                "share_html TEXT, " +
                "upoad_user_id TEXT, " +
                "configUrl TEXT, " +
                "resUrl TEXT, " +
                "resSize INTEGER, " +
                "createTime INTEGER, " +
                "updateTime INTEGER, " +
                "tags TEXT, " +
                "minKernel INTEGER, " +
                "state INTEGER DEFAULT 0, " +
                "process_state INTEGER DEFAULT 0, " +
                "rh INTEGER, " +
                "rv INTEGER, " +
                "head_rul TEXT, " +
                "other TEXT, " +
                "self INTEGER DEFAULT 1, " +
                "praise INTEGER DEFAULT 0, " +
                "down_people INTEGER, " +
                "comments INTEGER DEFAULT 0 " +
                ")");

        // Unlike the table statement, this has no IF NOT EXISTS, so a second createTable call on
        // the same database throws here. The unique index also rejects an insert that repeats a
        // non-null code; SQLite still allows several NULL codes.
        db.execSQL("CREATE UNIQUE INDEX scene_diy_code_index ON scene_diy_save (code)");
    }

    /**
     * Matches the sixteen columns of an older install; share_code through upoad_user_id are
     * already included.
     */
    public static final void createLegacyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS scene_diy_save (" +    // diy scene
                _ID + " INTEGER PRIMARY KEY, " +
                "code TEXT, " +
                "scene_name TEXT, " +
                "thumb TEXT, " +
                "time INTEGER DEFAULT 0, " +
                "scene_select INTEGER DEFAULT 0, " +
                "plan_path TEXT, " +
                "full_img_path TEXT, " +
                "wallpaper_path TEXT, " +
                "author TEXT, " +
                "share_code TEXT, " +
                "description TEXT, " +
                "privilege INTEGER DEFAULT 0, " +
                "label TEXT, " +
                "share_html TEXT, " +
                "upoad_user_id TEXT " +
                ")");
    }

    /**
     * Adds the six share columns to a table that lacks them, such as one older than the legacy
     * form above.
     */
    public static void addShareColumns(SQLiteDatabase db) {
        // Only share_code is probed, so this expects the six columns to be either all present or
        // all missing. On a table from createLegacyTable, or on a second call, it adds nothing.
        if (!LockscreenProvider.columnExists(db, "scene_diy_save", "share_code")) {
            db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN share_code TEXT");
            db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN description TEXT");
            db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN privilege INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN label TEXT");
            db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN share_html TEXT");
            db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN upoad_user_id TEXT");
        }
    }

    /**
     * There are no existence checks, so each ALTER throws if its column is already there; run this
     * once, on a table that lacks all seventeen columns. Defaults fill rows that already exist, so
     * every old row reads self = 1, praise = 0, state = 0 and process_state = 0.
     */
    public static void addMetadataColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN configUrl TEXT ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN resUrl TEXT ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN resSize INTEGER ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN updateTime INTEGER ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN createTime INTEGER ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN tags TEXT ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN minKernel INTEGER ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN state INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN process_state INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN rh INTEGER ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN rv INTEGER ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN head_rul TEXT ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN other TEXT ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN thumb_url TEXT ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN self INTEGER DEFAULT 1 ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN praise INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN down_people INTEGER ");
        // Creating the unique index throws if existing rows share a non-null share_code.
        db.execSQL("CREATE UNIQUE INDEX sceneShareCode_code ON scene_diy_save (share_code)");
    }

    /**
     * Drops the share_code index if it exists and puts back the unique code index that createTable
     * makes, so fresh and upgraded databases end with the same index. The CREATE has no IF NOT
     * EXISTS, so it throws if scene_diy_code_index is already present.
     */
    public static void restoreCodeIndex(SQLiteDatabase db) {
        db.execSQL("DROP INDEX IF EXISTS sceneShareCode_code");
        db.execSQL("CREATE UNIQUE INDEX scene_diy_code_index ON scene_diy_save (code)");
    }

    /**
     * The default gives every existing row comments = 0, matching new rows.
     */
    public static void addCommentsColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE scene_diy_save ADD COLUMN comments INTEGER DEFAULT 0");
    }
}
