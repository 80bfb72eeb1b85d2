/*
 * Opens the database file by path through SQLiteOpenHelper. It creates the unlock table on first
 * creation and hands version upgrades to DBVersionManager.
 */
package com.daldarix.upsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	/**
	 * The byte argument is ignored; it only gives this public constructor a different signature
	 * from the private one it calls.
	 */
	public DatabaseHelper(Context context, String name, int version, byte unused) {
		this(context, name, version);
		
		Log.e("test", "DatabaseHelper");
	}

	// 只是在建表时候会调用。
	@Override
	public void onCreate(SQLiteDatabase db) {
		String dbSql = "create table if not exists unlock(id INTEGER PRIMARY KEY AUTOINCREMENT, time varchar(50), point varchar(10), status varchar(10))";
		db.execSQL(dbSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs the user-table migration whatever oldVersion and newVersion are, and it leaves
		// the unlock table untouched.
		DBVersionManager.migrateUserTable(db);
	}

}
