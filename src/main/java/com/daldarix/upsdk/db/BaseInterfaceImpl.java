/*
 * Wraps one SQLite database kept in the app's files directory and named after the package. open
 * creates the helper and a writable database, query and getDatabase use that database, and close
 * releases both. open must run before query, which otherwise dereferences a null database.
 */
package com.daldarix.upsdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseInterfaceImpl implements BaseInterface{

	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase database = null;
	private Context context = null;
	/**
	 * This value goes to DatabaseHelper, so raising it makes the next open run onUpgrade.
	 */
	private int version = 1;
	private String dbPath = null;
	/**
	 * The constructor replaces this default with the package name.
	 */
	private String dbName = "ups_sdk_db";
	
	public BaseInterfaceImpl(Context c) {
		context = c;
		dbPath = context.getFilesDir().toString();
		dbName = c.getPackageName();
	}
	
	public final Cursor query(String sql, String[] args) {
		Cursor cursor = database.rawQuery(sql, args);
		return cursor;
	}
	
	public final void open() {
		dbHelper = new DatabaseHelper(context, dbPath + "/" + dbName, version, (byte) 0);
		database = dbHelper.getWritableDatabase();
	}
	
	public final void close() {
		if (database != null) {
			database.close();
		}

		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	public final SQLiteDatabase getDatabase() {
		return database;
	}
}
