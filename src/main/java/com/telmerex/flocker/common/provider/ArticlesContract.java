/*
 * Publishes the articles content URI and creates the articles table, where favorite and
 * favorites_count start at 0 and download_id starts at -1 for new rows.
 */
package com.telmerex.flocker.common.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ArticlesContract implements BaseColumns {
	public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.baseUri,
			"articles");

    /**
     * Must run only on a database that lacks the table, because the statement has no IF NOT EXISTS
     * and SQLite would throw.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
        + "articles" + " ("
        + _ID + " INTEGER PRIMARY KEY, "
        + "article_id"
        + " INTEGER NOT NULL, "
        + "favorite"
        + " INTEGER DEFAULT 0, "
        + "favorites_count"
        + " INTEGER DEFAULT 0, "
        + "download_id"
        + " INTEGER DEFAULT -1)");

        // SQLite rejects a second row with the same article_id unless the insert names a conflict
        // policy such as replace.
        db.execSQL("CREATE UNIQUE INDEX article_id_index ON articles (article_id)");
        db.execSQL("CREATE INDEX download_id_index ON articles "
        + "(download_id)");
    }

}
