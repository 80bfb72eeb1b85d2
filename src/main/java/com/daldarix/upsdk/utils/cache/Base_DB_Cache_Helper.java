package com.daldarix.upsdk.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite key to bytes store: one table in the database named after the table; an entry
 * may carry an expiry time (-1 for none).
 */
public class Base_DB_Cache_Helper extends SQLiteOpenHelper {
	private final String table;

	/** The byte only tells this constructor apart in subclasses; it is not used. */
	public Base_DB_Cache_Helper(Context context, String table, byte unused) {
		super(context, table, null, 1);
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + table
				+ "(k text primary key, v blob, expire integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the value under the key, replacing an older one; expire is an epoch ms or -1. */
	public synchronized boolean put(String key, byte[] value, long expire) {
		ContentValues values = new ContentValues();
		values.put("k", key);
		values.put("v", value);
		values.put("expire", expire);
		return getWritableDatabase().replace(table, null, values) != -1;
	}

	/** The value under the key, or null when there is none or it has expired. */
	public synchronized byte[] get(String key) {
		Cursor c = getReadableDatabase().query(table, new String[] {"v", "expire"}, "k=?",
				new String[] {key}, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			long expire = c.getLong(1);
			if (expire != -1L && expire < System.currentTimeMillis()) {
				return null;
			}
			return c.getBlob(0);
		} finally {
			c.close();
		}
	}
}
