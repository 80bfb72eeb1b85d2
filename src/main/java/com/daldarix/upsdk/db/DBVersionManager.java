/*
 * Rebuilds the user table during an upgrade. The old table is renamed to temp_user, a new user
 * table with an added age column is created, the rows are copied across with age set to a
 * constant, and the temporary table is dropped.
 */
package com.daldarix.upsdk.db;

import android.database.sqlite.SQLiteDatabase;

public class DBVersionManager{
	
	public static void migrateUserTable(SQLiteDatabase db){
		try{
			// 将旧表重命名为临时表
			db.execSQL("alter table user rename to temp_user");
			
			db.execSQL("drop table if exists user");
			
			// 创建新的用于存放数据的表，表名已user为例
			String dbSql = "create table if not exists user(id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar(10), remark varchar(50), age varchar(10))";
			db.execSQL(dbSql);
			
			db.execSQL("insert into user select id, name, remark, 'age_lala' from temp_user");
			
			db.execSQL("drop table if exists temp_user");
			
		}catch(Exception e){
			// Any SQL failure, such as a missing user table, is printed and ignored, leaving
			// whatever the earlier statements already did.
			e.printStackTrace();
		}
	}
	
}
