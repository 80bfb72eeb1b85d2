/*
 * Serves the app's SQLite tables to other components through a ContentProvider on one authority.
 * Each URI is matched to a code that indexes tableNames. Codes below the table count address a
 * whole table with the caller's selection. Codes from the table count upward address one row, and
 * each method adds a condition on a per-table key column. The listing tables for recommended,
 * paged and categorised scenes and for DIY scenes by type are joined at query time to new_scene or
 * scene_diy_save, and bulkInsert writes the full scene data into those base tables before it
 * writes the listing rows. Writes are announced through notifyChange or, for settings, by raising
 * a counter in system settings, and onCreate must run first because it creates the database helper
 * that every other method reads.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;

import java.io.IOException;

public final class LockscreenProvider extends ContentProvider {

	private static final String LOGTAG = "FL.Database";
	private static final String AUTHORITY = "com.brilezo.lock";

	// Table names, indexed by URI match code; item URIs use code + tableNames.length
	private static final String[] tableNames = {
    	/* 0*/ "res",
    	/* 1*/ "role",
    	/* 2*/ "new_scene",
    	/* 3*/ "scenery_v2",
    	/* 4*/ "ad",
    	/* 5*/ "app",
    	/* 6*/ "feedback",
    	/* 7*/ "element",
    	/* 8*/ "message",
    	/* 9*/ "city",
    	/*10*/ "saying",
    	/*11*/ "qrcode_history",
    	/*12*/ "settings",
    	/*13*/ "popapp",
    	/*14*/ "newpopapp",
    	/*15*/ "location",
    	/*16*/ "user_data_service",
    	/*17*/ "statistic",
    	/*18*/ "recommended_scenes",
    	/*19*/ "scenes_by_page",
    	/*20*/ "scenes_by_category",
    	/*21*/ "category",
    	/*22*/ "diyresconfig",
    	/*23*/ "diymediaset",
    	/*24*/ "topic",
    	/*25*/ "designer",
    	/*26*/ "hot_key",
    	/*27*/ "channel",
    	/*28*/ "comment",
    	/*29*/ "scene_diy_save",
    	/*30*/ "subject_scenery",
    	/*31*/ "new_say",
    	/*32*/ "scene_app",
    	/*33*/ "diy_scenes_by_types",
    	/*34*/ "articles",
    	/*35*/ "diy_categorys",
    	/*36*/ "diy_fonts",
	};
	
    /**
     * Created in onCreate; query, insert, update, delete, bulkInsert and call all get their
     * database from it, so none of them works before onCreate.
     */
    BrilezoLockDatabaseHelper dbHelper;
    /**
     * Only set while null in onCreate, so one provider instance starts one sync thread.
     */
    SyncScenesThread syncThread;
    boolean syncPending;

	/**
	 * Maps content URIs of this authority to integer codes; a path that matches nothing yields
	 * UriMatcher.NO_MATCH, which matchUri turns into a logged -1.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Table paths get codes 0 to 36 in the order of tableNames, so each code is the index of
        // its table name; adding or reordering a path here without the same change to tableNames
        // shifts every numeric code tested in the methods below.
        int tblIdx = 0;
        uriMatcher.addURI(AUTHORITY, "res", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "role", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "new_scene", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scenery_v2", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "ad", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "app", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "feedback", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "element", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "message", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "city", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "saying", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "qrcode_history", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "settings", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "popapp", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "newpopapp", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "location", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "user_data_service", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "statistic", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "recommended_scenes", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scenes_by_page", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scenes_by_category", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "category", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diyresconfig", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diymediaset", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "topic", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "designer", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "hot_key", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "channel", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "comment", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scene_diy_save", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "subject_scenery", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "new_say", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scene_app", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diy_scenes_by_types", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "articles", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diy_categorys", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diy_fonts", tblIdx++);
        
        // Row paths continue at 37, one per table in the same order, so "new_scene/15" yields 39
        // and tableNames[39 - 37] is "new_scene". A "#" segment matches digits only, so res,
        // new_scene, ad, app, feedback, element, message, city, saying and articles take numeric
        // keys, while "*" takes any single segment.
        uriMatcher.addURI(AUTHORITY, "res" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "role" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "new_scene" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scenery_v2" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "ad" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "app" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "feedback" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "element" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "message" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "city" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "saying" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "qrcode_history" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "settings" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "popapp" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "newpopapp" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "location" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "user_data_service" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "statistic" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "recommended_scenes" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scenes_by_page" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scenes_by_category" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "category" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diyresconfig" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diymediaset" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "topic" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "designer" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "hot_key" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "channel" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "comment" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scene_diy_save" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "subject_scenery" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "new_say" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "scene_app" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diy_scenes_by_types" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "articles" + "/#", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diy_categorys" + "/*", tblIdx++);
        uriMatcher.addURI(AUTHORITY, "diy_fonts" + "/*", tblIdx++);
    }
    
	/**
	 * Returns the matcher code when it lies in 0..73, the range of table and row paths (twice the
	 * table count), and -1 otherwise; a Throwable thrown while matching is logged and also gives
	 * -1, and callers treat any negative result as nothing to do.
	 */
	private static int matchUri(Uri url) {
		try {
			int urlType = uriMatcher.match(url);
			if (urlType >= 0 && urlType < tableNames.length * 2) {
				return urlType;
			} else {
				FileLogger.warn("FL.Core","Unknown URI: " + url);
			}
		} catch (Throwable e) {
			FileLogger.debug("FL.Core","validateUrl failed", e);
		}
		return -1;
	}

	// Renders a row key taken from the URI as an SQL literal: numbers as they are, anything else as a quoted string.
	private static String keyLiteral(String key) {
		if (null == key) {
			return null;
		}
		// A value Long.parseLong accepts is returned unchanged, so "15" becomes the bare literal
		// 15; anything else, such as "a'b", goes through DatabaseUtils.sqlEscapeString and becomes
		// 'a''b', so a key concatenated into a WHERE clause cannot end its string early.
		try {
			Long.parseLong(key);
			return key;
		} catch (NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(key);
		}
	}

	// Checks that the table exists in the database and has the given column.
	private static boolean isTableColumn(SQLiteDatabase db, String table, String field) {
		if (TextUtils.isEmpty(table) || TextUtils.isEmpty(field)) {
			return false;
		}
		String tableName = null;
		// Looks the table up ignoring case and keeps the spelling stored in sqlite_master; an
		// unknown table leaves tableName null and the method returns false before querying it.
		Cursor master = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
				new String[]{table});
		try {
			if (master.moveToFirst()) {
				tableName = master.getString(0);
			}
		} finally {
			master.close();
		}
		if (null == tableName) {
			return false;
		}
		// A LIMIT of "0" returns no rows but still reports the column names, which are then
		// compared with field ignoring case.
		Cursor c = db.query(tableName, null, null, null, null, null, null, "0");
		try {
			for (String column : c.getColumnNames()) {
				if (column.equalsIgnoreCase(field)) {
					return true;
				}
			}
		} finally {
			c.close();
		}
		return false;
	}

	// Appends the row key taken from the URI to the caller's selection arguments.
	private static String[] appendArg(String[] args, String arg) {
		// The key's "?" always comes last in the WHERE clauses built by the callers, and SQLite
		// binds arguments in order, so the key goes after the caller's arguments: {"3"} and "foo"
		// give {"3", "foo"}.
		if (null == args) {
			return new String[]{arg};
		}
		String[] result = new String[args.length + 1];
		System.arraycopy(args, 0, result, 0, args.length);
		result[args.length] = arg;
		return result;
	}

	// 联接查询, 匹配 recommened_scenes、scenes_by_page、scenes_by_category 中的 scene_id 到 new_scene 中
	private static String buildSceneJoinQuery(String tableName, String[] projection, String where, String orderBy) {
    	String query;
    	// With a projection, each column is read from new_scene (alias A) and the listing table is
    	// alias B; B._ID AS B_ID and B.scene_id AS B_SCENE_ID are always added after the caller's
    	// columns, which each end with ", ".
    	if (null != projection && 0 != projection.length) {
    		// 指定查询字段的联合查询
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT ");
            boolean queryLeftTable = false;
            for (String column : projection) {
            	// The first "LEFT_JOIN" entry is a marker, not a column: it is dropped and turns
            	// the join into a LEFT JOIN, so listing rows with no new_scene row still appear
            	// with nulls in the A columns and their key in B_SCENE_ID. A later "LEFT_JOIN"
            	// entry would be emitted as A.LEFT_JOIN.
            	if (!queryLeftTable && column.equals("LEFT_JOIN")) {
            		queryLeftTable = true;
            	} else {
            		queryBuilder.append("A.").append(column).append(", ");
            	}
            }
            queryBuilder.append(" B._ID AS B_ID, B.").append("scene_id")
            		.append(" AS B_SCENE_ID FROM ").append(tableName);
            // For the left join the caller's where becomes the whole WHERE clause; for the inner
            // join it is ANDed onto the join condition. Either way it is wrapped in parentheses so
            // an OR inside it cannot widen the join.
            if (queryLeftTable) {
            	queryBuilder.append(" AS B LEFT JOIN ").append("new_scene")
            			.append(" AS A ON B.").append("scene_id")
            			.append("=A.").append("scene_id");
            	if (!TextUtils.isEmpty(where)) {
	            	queryBuilder.append(" WHERE (")
	                    .append(where).append(')');
            	}
            } else {
            	queryBuilder.append(" AS B, ").append("new_scene")
	            		.append(" AS A WHERE B.").append("scene_id")
	            		.append("=A.").append("scene_id");
	            if (!TextUtils.isEmpty(where)) {
	            	queryBuilder.append(" AND (")
	                    .append(where).append(')');
	            }
            }
            
            // XXX 注意这里如果不指定 _id, 那么筛选条件不能使用 LIMIT
            if (!TextUtils.isEmpty(orderBy)) {
            	// The prefix test is case-sensitive. Text starting with "limit" or "," is appended
            	// after the listing order: "limit 20" gives "ORDER BY B._ID ASC limit 20", and ",
            	// A.scene_id DESC" adds a second sort key. Any other text replaces the ordering.
            	if (orderBy.startsWith("limit") || orderBy.startsWith(",")) {
            		queryBuilder.append(" ORDER BY B._ID ASC ").append(orderBy);
            	} else {
            		queryBuilder.append(" ORDER BY " + orderBy);
            	}
            }
            query = queryBuilder.toString();
    	} else {
    		// Without a projection every new_scene column plus B_ID is returned, only rows with a
    		// matching scene appear, and orderBy is ignored. Example: table "scenes_by_page" and
    		// where "A.scene_id>5" give "SELECT A.*, B._ID AS B_ID FROM new_scene AS A,
    		// scenes_by_page AS B WHERE B.scene_id=A.scene_id AND (A.scene_id>5) ORDER BY B._ID
    		// ASC".
    		query = "SELECT A.*, B._ID AS B_ID"
            		+ " FROM new_scene AS A, " + tableName + " AS B"
            		+ " WHERE B.scene_id=A.scene_id";
    		
        	if (!TextUtils.isEmpty(where)) {
            	query += " AND (" + where + ")";
        	}
        	query += " ORDER BY B._ID ASC";
    	}
    	return query;
    }
    
    /**
     * Reads the long "flocker_settings_version" from Settings.System, taking a missing value as 0,
     * and writes back one more; the settings paths of insert, update, delete and bulkInsert call
     * it after a change, either in place of notifyChange or alongside it.
     */
    private void bumpSettingsVersion() {
    	ContentResolver contentResolver = getContext().getContentResolver();
        long version = Settings.System.getLong(contentResolver, "flocker_settings_version", 0L);
        if (AppFeatures.debugLog) FileLogger.debug(LOGTAG, "Settings version increased: " + (version + 1));
        Settings.System.putLong(contentResolver, "flocker_settings_version", version + 1L);
    }
    
    /**
     * True when sqlite_master has an entry with exactly this name whose stored CREATE text
     * contains column, since LIKE '%column%' matches substrings and ignores ASCII case: asking for
     * "name" on a table with only "scene_name" still returns true. Query errors are logged and
     * give false.
     */
    public static boolean columnExists(SQLiteDatabase db , String tableName, String column) {
    	boolean result = false;
    	Cursor cursor = null;
    	try {
    		cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?"
    				, new String[]{tableName,"%" + column + "%"});
    		if (null != cursor && cursor.moveToFirst()) {
    			result = true;
    		}
    	} catch (Exception e) {
    		Log.e("FL.Core", "checkColumnExists" + e.getMessage());
    	} finally {
    		if (null != cursor) {
    			cursor.close();
    		}
    	}
    	return result;
    }

    /**
     * Backs the "increase" call. extras supply "table", "field" and "increment" (getInt gives 0
     * when absent); both names must pass isTableColumn before they are concatenated into SQL, and
     * any failure inside the try, including a null bundle or an unknown column, is logged and
     * returns false.
     */
    private boolean increaseColumn(Bundle query) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean result = true;
        try {
            String table = query.getString("table");
            String field = query.getString("field");
            int increment = query.getInt("increment");
            if (!isTableColumn(db, table, field)) {
                throw new IllegalArgumentException("Unknown column " + table + "." + field);
            }
            // The statement has no WHERE, so every row changes: table "saying", field "num",
            // increment 2 runs "UPDATE saying SET num=num+2"; a negative increment lowers the
            // column.
            db.execSQL("UPDATE " + table + " SET " + field + "=" + field + "+" + increment);
        } catch (Exception e) {
            FileLogger.error(LOGTAG, "Excution of method increase failed" + e);
            result = false;
        }
        return result;
    }
    
	/**
	 * Builds the same query shapes as buildSceneJoinQuery, with scene_diy_save as A, the listing
	 * table as B, code as the join key, and the listing key exposed as B_DIY_CODE.
	 */
	private static String buildDiyJoinQuery(String tableName,String[] projection,String where, String orderBy) {
	     String query;
	     if (null != projection && 0 != projection.length) {
	     // 指定查询字段的联合查询
	            StringBuilder queryBuilder = new StringBuilder();
	            queryBuilder.append("SELECT ");
	            boolean queryLeftTable = false;
	            for (String column : projection) {
	             if (!queryLeftTable && column.equals("LEFT_JOIN")) {
	                 queryLeftTable = true;
	             } else {
	                 queryBuilder.append("A.").append(column).append(", ");
	             }
	            }
	            queryBuilder.append(" B._ID AS B_ID, B.").append("code")
	                 .append(" AS B_DIY_CODE FROM ").append(tableName);
	            if (queryLeftTable) {
	             queryBuilder.append(" AS B LEFT JOIN ").append("scene_diy_save")
	                  .append(" AS A ON B.").append("code")
	                  .append("=A.").append("code");
	             if (!TextUtils.isEmpty(where)) {
	                 queryBuilder.append(" WHERE (")
	                     .append(where).append(')');
	             }
	            } else {
	             queryBuilder.append(" AS B, ").append("scene_diy_save")
	                   .append(" AS A WHERE B.").append("code")
	                   .append("=A.").append("code");
	             if (!TextUtils.isEmpty(where)) {
	                 queryBuilder.append(" AND (")
	                     .append(where).append(')');
	             }
	            }
	            
	            // XXX 注意这里如果不指定 _id, 那么筛选条件不能使用 LIMIT
	            if (!TextUtils.isEmpty(orderBy)) {
	             if (orderBy.startsWith("limit") || orderBy.startsWith(",")) {
	                 queryBuilder.append(" ORDER BY B._ID ASC ").append(orderBy);
	             } else {
	                 queryBuilder.append(" ORDER BY " + orderBy);
	             }
	            }
	            query = queryBuilder.toString();
	     } else {
	      query = "SELECT A.*, B._ID AS B_ID"
	                 + " FROM scene_diy_save AS A, " + tableName + " AS B"
	                 + " WHERE B.code=A.code";
	      
	         if (!TextUtils.isEmpty(where)) {
	                 query += " AND (" + where + ")";
	         }
	         query += " ORDER BY B._ID ASC";
	     }
	     return query;
	}
	

	/**
	 * Inserts one scene into new_scene and, when the insert throws for any reason, updates the
	 * existing row with the same scene_id instead; returns true when a row was inserted or
	 * updated. On the update path values is changed in place: scene_res_ver or scene_channel may
	 * be removed, and scene_state is removed before returning, so the bulkInsert cases that reuse
	 * the same values for listing tables never carry scene_state into them.
	 */
	static boolean upsertScene(SQLiteDatabase db, ContentValues values) {
		boolean result = false;
		if (null != values) {
			try {
				// insertOrThrow throws on a failed insert instead of returning -1, which is what
				// routes an existing scene to the update below.
				if (0 < db.insertOrThrow("new_scene", "_id", values)) {
					result = true;
				}
			} catch (Exception e) {
				Cursor c = null;
				long sceneId = values.getAsLong("scene_id");
				int state = 0;
				// Empty values have nothing to write, so no lookup or update happens and false is
				// returned.
				if (0 != values.size()) {
					try {
						c = db.query("new_scene", null, "scene_id" + "=?"
							, new String[]{String.valueOf(sceneId)}, null, null, null);
						if (null != c && c.moveToFirst()) {
							state = c.getInt(c.getColumnIndex("scene_state"));
							Integer version = values.getAsInteger("scene_res_ver");
							// Only a stored scene_state of 0 is checked for a resource update.
							// Stored scene_res_ver 3 with incoming 5 sets scene_state to 2 and
							// drops the incoming version, so the row keeps 3; a stored version of
							// 0, or incoming 5 over stored 5, leaves the state alone and writes
							// the incoming version.
							if (0 == state && null != version) {
								int oldV= c.getInt(c.getColumnIndex("scene_res_ver"));
								if (version > oldV && 0 != oldV) {
									values.put("scene_state", 2);
									values.remove("scene_res_ver"); //自动下载处理
								}
							}
							// This method never overwrites a nonzero stored scene_channel; a
							// stored 0 takes the incoming channel.
							int channel = c.getInt(c.getColumnIndex("scene_channel"));
							if (channel != 0) {
								values.remove("scene_channel");
							}
						}
					} catch (Exception ee) {
						
					} finally {
						if (null != c) {
							c.close();
						}
					}
					// Lookup failures are swallowed, so the update still runs with values as
					// given.
					result = (0 < db.update("new_scene", values, "scene_id" + "=?"
							, new String[]{String.valueOf(sceneId)}));
					// This also drops a scene_state the caller supplied, not only the 2 set above.
					values.remove("scene_state");
				}
			}
		}
		return result;
	}

	/**
	 * Stores a saved DIY scene in scene_diy_save, falling back to an update when the insert
	 * throws. A missing or empty code returns false before any write; otherwise false means the
	 * insert returned a non-positive id or the update matched no row.
	 */
	private static boolean upsertDiyScene(SQLiteDatabase db, ContentValues values) {
    	boolean result = true;
    	String code = values.getAsString("code");
    	if(null == values || TextUtils.isEmpty(code)) {
    		result = false;
    		return false;
    	}
		try {
			if (0 >= db.insertOrThrow("scene_diy_save", "_id", values)) {
				result = false;
			}
		} catch (Exception e) {
				// self and state are removed on the update path, which also removes them from the
				// caller's values, so the stored values of those two columns are kept.
				values.remove("self");
				values.remove("state");
				String share_code = values.getAsString("share_code");		
				// A non-empty share_code identifies the row: code is removed so the stored code
				// stays, and the update matches on share_code; without one the row is matched by
				// code.
				if (!TextUtils.isEmpty(share_code)) {
					values.remove("code");
					if (0 >= db.update("scene_diy_save", values, "share_code" + "=?"
							, new String[]{share_code})){
					result = false;
				}
				} else {
				if (0 >= db.update("scene_diy_save", values, "code" + "=?"
						, new String[] { code})){
					result = false;
				}
				}
				
			}
		return result;
	}
	
	/**
	 * Writes a batch for a table URI; an empty array or an unmatched URI returns 0. Most tables
	 * have their own upsert rule below, and the count is whatever each case tallies, inserts only
	 * for some tables and inserts plus updates for others. Where a case opens a transaction,
	 * yieldIfContendedSafely may commit the rows so far and begin a new transaction when another
	 * thread waits, so an exception rolls back only the rows since the last yield.
	 */
	@Override
	public final int bulkInsert(Uri url, ContentValues[] values) {
		if (0 >= values.length) {
			return 0;
		}
		final int tableId = matchUri(url);
		if (0 > tableId) {
			return 0;
		}
		
		if (AppFeatures.debugLog) {
			FileLogger.debug(LOGTAG,"bulk insert into " + tableNames[tableId]);
		}
		
		int rowsInserted = 0;
		SQLiteDatabase db;

	    switch(tableId) {
	    // new_scene: each row goes through upsertScene and counts when inserted or updated; the
	    // page and category listings are notified too because their queries join new_scene.
	    case 2: {
	    	rowsInserted = 0;
			String table_name = tableNames[tableId];
			db = dbHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				for (ContentValues value : values) {		    			
					if (upsertScene(db, value)) {
						rowsInserted++;
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				Log.w(LOGTAG, "bulkInsert " + table_name + " failed: ", ex);
			} finally {
				db.endTransaction();
			}
			if(rowsInserted > 0) {
				getContext().getContentResolver().notifyChange(url, null);
				getContext().getContentResolver().notifyChange(ScenesByPageColumns.contentUri, null);
				getContext().getContentResolver().notifyChange(ScenesByCategoryColumns.contentUri, null);
			}	    	
	    	break;
	    }
	    // settings: a row with a "value" key is stored through insert, which for the settings
	    // table raises the settings version itself, and its name URI is notified; a row without
	    // "value" removes the setting named by "name" through delete. After the loop the version
	    // rises once more and the table URI is notified if any row changed.
	    case 12: {
	    	final ContentResolver resolver = getContext().getContentResolver();
	    	for (ContentValues value : values) {
	    		if(value.containsKey("value")) {
	    			if(insert(url, value) != null) {
	    				rowsInserted++;
	    				resolver.notifyChange(Uri.withAppendedPath(url, value.getAsString("name"))
	    						, null);						
	    			}
	    		} else {
	    			if(delete(Uri.withAppendedPath(SettingsColumns.contentUri,
	    					value.getAsString("name")), null, null) > 0) {
	    				rowsInserted++;
	    			}
	    		}
	    	}
	    	if(rowsInserted > 0) {
	    		bumpSettingsVersion();
	    		resolver.notifyChange(url, null);
	    	}	    	
	    	break;
	    }
		// recommended_scenes: the table is cleared inside the transaction and the batch becomes
		// its content, without going through new_scene. After the clear, the update by scene_id
		// only matches a scene_id repeated earlier in the batch, so the repeat overwrites that row
		// uncounted: scene_ids 5, 7, 5 leave two rows and return 2.
		case 18: { // recommended_scenes
    		db = dbHelper.getWritableDatabase();
    		try {
    			rowsInserted = 0;
    			db.beginTransaction();
				db.delete(tableNames[tableId], null, null);
    			for (ContentValues value : values) {
    				if (0 >= db.update("recommended_scenes", value, "scene_id" + " =?", new String[]{String.valueOf(value.get("scene_id"))})) {
    					if (0 < db.insert("recommended_scenes", "_id", value)) {
    						rowsInserted++;
    					}
    				}
    				db.yieldIfContendedSafely();
    			}
    			db.setTransactionSuccessful();
    		} catch (Exception ex) {
    			Log.d(LOGTAG, "bulkInsert " + tableNames[tableId] + " failed: ", ex);
    		} finally {
    			db.endTransaction();
    		}
			if(rowsInserted > 0) {
				getContext().getContentResolver().notifyChange(url, null);
				getContext().getContentResolver().notifyChange(RecommendedScenesContract.contentUri, null);
			}	    	
    		break;
		}			
		// scenes_by_page: a first row carrying "isFirstPage" clears the listing, so page one
		// replaces it and later pages append; the marker is removed before the loop, so it reaches
		// neither table.
		case 19: { // scenes_by_page
    		db = dbHelper.getWritableDatabase();
    		int sceneCount = 0;
    		try {
    			rowsInserted = 0;
    			db.beginTransaction();
    			if(values[0].containsKey("isFirstPage")) {
    				values[0].remove("isFirstPage");
    				db.delete(tableNames[tableId], null, null);
    			}
    			// Each row first goes into new_scene with full scene data, then the scene detail
    			// columns are removed so the rest fits scenes_by_page, keyed by scene_id, where
    			// only new listing rows are counted. The two counters drive the two separate
    			// notifications.
    			for (ContentValues value : values) {
    				if(upsertScene(db, value)) {
    					sceneCount++;
    				}
    				value.remove("scene_name_cn");
    				value.remove("scene_icon_micro");
    				value.remove("scene_update_time");
    				value.remove("scene_type");
    				value.remove("scene_fun_type");
    				value.remove("scene_small_icon_name");
    				value.remove("scene_res_ver");
    				if (0 >= db.update("scenes_by_page", value, "scene_id" + " =?", new String[]{String.valueOf(value.get("scene_id"))})) {
    					if (0 < db.insert("scenes_by_page", "_id", value)) {
    						rowsInserted++;
    					}
    				}
    				db.yieldIfContendedSafely();
    			}
    			db.setTransactionSuccessful();
    		} catch (Exception ex) {
    			Log.w(LOGTAG, "bulkInsert " + tableNames[tableId] + " failed: ", ex);
    		} finally {
    			db.endTransaction();
    		}
			if(rowsInserted > 0) {
				getContext().getContentResolver().notifyChange(url, null);
			}
			if(sceneCount > 0) {
				getContext().getContentResolver().notifyChange(NewSceneContract.contentUri, null);
			}	    	
    		break;
		}		
		// scenes_by_category: code and type are read from the first row and applied to every row
		// of the batch, and a first page clears only listing rows with that code and type.
		case 20: { // scenes_by_category
    		int sceneCount = 0;
    		db = dbHelper.getWritableDatabase();
    		final String code = values[0].getAsString("code");
    		final String type = values[0].getAsString("type");
    		try {
    			rowsInserted = 0;
    			db.beginTransaction();
    			if(values[0].containsKey("isFirstPage")) {
    				values[0].remove("isFirstPage");
    				db.delete(tableNames[tableId], "code" + "=? AND " + "type" + "=?", new String[]{code, type});
    			}
    			// code and type are taken off before upsertScene so they are not written to
    			// new_scene, then put back for the listing row keyed by scene_id, type and code. A
    			// row with scene_name_cn carries full scene data and loses the detail columns
    			// after its upsert; a row without it keeps all its columns for the listing write.
    			for (ContentValues value : values) {
    				value.remove("code");
    				value.remove("type");
    				if(value.containsKey("scene_name_cn")) {
    					if (upsertScene(db, value)) {
    						sceneCount++;
    					}
	    				value.remove("scene_name_cn");
	    				value.remove("scene_icon_micro");
	    				value.remove("scene_update_time");
	    				value.remove("scene_type");
	    				value.remove("scene_fun_type");
	    				value.remove("scene_small_icon_name");
	    				value.remove("scene_res_ver");
    				} else {
    					if (upsertScene(db, value)) {
    						sceneCount++;
    					} 
    				}
    				value.put("code", code);
    				value.put("type", type);
    				if (0 >= db.update("scenes_by_category", value, "scene_id" + " =? AND " + "type" + " =? AND " + "code" + " =? "
    						, new String[]{String.valueOf(value.get("scene_id")), String.valueOf(value.get("type"))
    						, String.valueOf(value.get("code"))})) {
    					if (0 < db.insert("scenes_by_category", "_id", value)) {
    						rowsInserted++;
    					}
    				}
    				db.yieldIfContendedSafely();
    			}
    			db.setTransactionSuccessful();
    		} catch (Exception ex) {
    			Log.d(LOGTAG, "bulkInsert " + tableNames[tableId] + " failed: ", ex);
    		} finally {
    			db.endTransaction();
    		}
			if(rowsInserted > 0) {
				getContext().getContentResolver().notifyChange(url, null);
			}
			if(sceneCount > 0) {
				getContext().getContentResolver().notifyChange(NewSceneContract.contentUri, null);
			}	    	
    		break;
		}	    
		// category, topic, designer, channel and diy_categorys are replaced wholesale: the table
		// is cleared, then rows are inserted by the default bulkInsert. The clear runs outside any
		// transaction, and a failed clear is only logged, so the new rows are still added.
		case 21:
		case 24:
		case 25:
		case 27:
		case 35: {
			try {
				dbHelper.getWritableDatabase().delete(tableNames[tableId], null, null);
			} catch (Exception delEx) {
				Log.d(LOGTAG, "delete from " + tableNames[tableId] + " failed: ", delEx);
			}
			rowsInserted = super.bulkInsert(url, values);
			break;
		}
		// hot_key: rows are keyed by name and key_type, both updates and inserts are counted, and
		// no change notification is sent.
		case 26: { // hot_key
			db = dbHelper.getWritableDatabase();
			try {
				rowsInserted = 0;
				db.beginTransaction();
				for (ContentValues value : values) {
					if (0 < db.update("hot_key", value, "name" + " =? AND " + "key_type" + " =?",
							new String[]{String.valueOf(value.get("name")), String.valueOf(value.get("key_type"))})) {
						rowsInserted++;
					} else if (0 < db.insert("hot_key", "_id", value)) {
						rowsInserted++;
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				Log.d(LOGTAG, "bulkInsert " + tableNames[tableId] + " failed: ", ex);
			} finally {
				db.endTransaction();
			}
			break;
		}
		// comment: a first page clears the comments of its scene_id, or of its share_code when the
		// first row has no scene_id; rows are keyed by "time" and only inserts are counted.
		case 28: { // comment
			rowsInserted = 0;
    		db = dbHelper.getWritableDatabase();
    		try {
    			db.beginTransaction();
    			if(values[0].containsKey("isFirstPage")) {
    				values[0].remove("isFirstPage");
    				if(values[0].containsKey("scene_id")) {
    						db.delete(tableNames[tableId], "scene_id" + "=?", new String[]{String.valueOf(values[0].get("scene_id"))});
    				}else{
    						db.delete(tableNames[tableId], "share_code" + "=?", new String[]{String.valueOf(values[0].get("share_code"))});	    					
    					}
    			}
    			for (ContentValues value : values) {
    				if (0 >= db.update("comment", value, "time" + " =?", new String[]{String.valueOf(value.get("time"))})) {
    					if (0 < db.insert("comment", "_id", value)) {
    						rowsInserted++;
    					}
    				}
    				db.yieldIfContendedSafely();
    			}
    			db.setTransactionSuccessful();
    		} catch (Exception ex) {
    			Log.d(LOGTAG, "bulkInsert " + tableNames[tableId] + " failed: ", ex);
    		} finally {
    			db.endTransaction();
    		}
			if(rowsInserted > 0) {
				getContext().getContentResolver().notifyChange(url, null);
			}	    	
			break;
		}
		// scene_diy_save: each row goes through insert, which already notifies both DIY URIs per
		// stored row; one more notification follows the batch.
		case 29: {
			rowsInserted = super.bulkInsert(url, values);
	        if(rowsInserted > 0) {
	        	getContext().getContentResolver().notifyChange(SceneDiySaveColumns.contentUri, null);
			}
			break;
		}
		// subject_scenery: keyed by scene_code and position, counting updates and inserts. Both
		// values are unboxed, so a row lacking either key throws and ends the batch through the
		// outer catch.
		case 30: {
			rowsInserted = 0;
			String table_name = tableNames[tableId];
			db = dbHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				for (ContentValues value : values) {
					int sceneCode = value.getAsInteger("scene_code");
					long position = value.getAsLong("position");
					if (0 < db.update("subject_scenery", value, "scene_code"
							+ "=? AND " + "position" + "=? ",
							new String[] { String.valueOf(sceneCode),
									String.valueOf(position) })) {
						rowsInserted++;
					} else if (0 < db.insert("subject_scenery",
							"_id", value)) {
						rowsInserted++;
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				Log.w(LOGTAG,"bulkInsert " + table_name + " failed: ", ex);
			} finally {
				db.endTransaction();
			}
			break;
		}
		// new_say: the same upsert keyed by say_scene_code and say_subject_id; a row lacking
		// either key ends the batch here too.
		case 31: {
			rowsInserted = 0;
			String table_name = tableNames[tableId];
			db = dbHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				for (ContentValues value : values) {
					int sayCode = value.getAsInteger("say_scene_code");
					long position = value.getAsLong("say_subject_id");
					if (0 < db.update("new_say", value,
							"say_scene_code"
									+ "=? AND " + "say_subject_id" + "=? ",
							new String[] { String.valueOf(sayCode),
									String.valueOf(position) })) {
						rowsInserted++;
					} else if (0 < db.insert("new_say",
							"_id", value)) {
						rowsInserted++;
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				Log.w(LOGTAG,"bulkInsert " + table_name + " failed: ", ex);
			} finally {
				db.endTransaction();
			}
			break;
		}
		// scene_app: keyed by scene_code. The per-row try skips a failing row, such as one without
		// scene_code, while the rest of the batch and the transaction go on.
		case 32: {
			db = dbHelper.getWritableDatabase();
			try {
				rowsInserted = 0;
				db.beginTransaction();
				for (ContentValues value : values) {		    			
					try {
						if (0 < db.update("scene_app", value, "scene_code" + "=?", new String[] { String.valueOf(value.getAsLong("scene_code").longValue()) })) {
							rowsInserted++;
						} else if (0 < db.insert("scene_app", "_id", value)) {
							rowsInserted++;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				FileLogger.debug(LOGTAG,"bulkInsert " + tableNames[tableId] + " failed", ex);
			} finally {
				db.endTransaction();
			}	    	
			break;
		}
		// diy_scenes_by_types: sort and type come from the first row and apply to the whole batch;
		// a first page clears every listing row with that sort, whatever its type.
		case 33: { // diy_scenes_by_types
    		int sceneCount = 0;
    		db = dbHelper.getWritableDatabase();
    		final String sort = values[0].getAsString("sort");
    		final String type = values[0].getAsString("type");
    		try {
    			rowsInserted = 0;
    			db.beginTransaction();
    			if(values[0].containsKey("isFirstPage")) {
    				values[0].remove("isFirstPage");
    				db.delete(tableNames[tableId], "sort" + "=?", new String[]{sort});
    			}
    			for (ContentValues value : values) {
    				value.remove("sort");
    				value.remove("type");
    				// code is saved first because upsertDiyScene removes it from values when it
    				// matches by share_code; it is put back below for the listing row.
    				final String code = value.getAsString("code");
    				if (upsertDiyScene(db, value)) {
						sceneCount++;
					}
    				// Once the DIY scene is stored its detail columns are stripped, so the listing
    				// row written to diy_scenes_by_types carries code, sort and type, by which it
    				// is keyed.
    				value.remove("author");
    				value.remove("scene_name");
    				value.remove("time");
    				value.remove("description");
    				value.remove("thumb_url");
					value.remove("configUrl");
					value.remove("resUrl");
					value.remove("resSize");
					value.remove("createTime");
					value.remove("updateTime");
    				value.remove("tags");
    				value.remove("privilege");
    				value.remove("minKernel");
    				value.remove("share_html");
    				value.remove("rh");
    				value.remove("rv");
    				value.remove("head_rul");
    				value.remove("state");
    				value.remove("self");
    				value.remove("share_code");
    				value.remove("down_people");
    				value.remove("praise");
    				value.remove("comments");
    				value.put("code", code);
    				value.put("sort", sort);
    				value.put("type", type);
    				if (0 >= db.update("diy_scenes_by_types", value, "sort"
    						+ " =? AND " + "type" + " =? AND " + "code"
    						+ " =? ", new String[] { sort,type,value.getAsString ("code")})) {
    						if (0 < db.insert("diy_scenes_by_types", "_id", value)) {
    							rowsInserted++;
    						}
    					}
    				db.yieldIfContendedSafely();
    			}
    			db.setTransactionSuccessful();
    		} catch (Exception ex) {
    			Log.d(LOGTAG, "bulkInsert " + tableNames[tableId] + " failed: ", ex);
    		} finally {
    			db.endTransaction();
    		}
			if(rowsInserted > 0) {
				getContext().getContentResolver().notifyChange(url, null);
			}
			if(sceneCount > 0) {
				getContext().getContentResolver().notifyChange(SceneDiySaveColumns.contentUri, null);
			}	    	
    		break;
		}	
		// The framework's default calls insert once per row and returns the array length whether
		// or not each insert stored a row; row URIs store nothing this way, since insert returns
		// null for them.
		default:
		        rowsInserted = super.bulkInsert(url, values);
		        break;
		}
	    return rowsInserted;		
	}

	/**
	 * Only "increase" is handled, returning a Bundle whose boolean "result" is the outcome of
	 * increaseColumn; every other method name, "getSetting" and "putSetting" included, returns
	 * null.
	 */
	@Override
	public final Bundle call(String method, String arg, Bundle extras) {
		if (AppFeatures.debugLog) {
			FileLogger.debug(LOGTAG,"Calling provider function: " + method);
	    }
        Bundle result = null;
	    if ("increase".equals(method)) {
	      result = new Bundle();
	      result.putBoolean("result", increaseColumn(extras));
	    } else if("getSetting".equals(method)) {            
	    } else if("putSetting".equals(method)){
	    }
	    return result;
	}

	/**
	 * A table URI deletes with the caller's where and args; a row URI deletes where the key column
	 * equals the URI's last segment, ANDed with any caller where. Returns the rows deleted, or 0
	 * for an unmatched URI or a logged failure.
	 */
	@Override
	public final int delete(Uri url, String where, String[] args) {
		int count = 0;
		int tableId = matchUri(url);
		if (0 <= tableId){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null){
				if (tableId < tableNames.length) {
					try {
						int deleted = db.delete(tableNames[tableId], where , args);
						if (deleted > 0) {
							ContentResolver cr = getContext().getContentResolver();
							// Only settings, scene_diy_save and articles announce a table-level
							// delete, and settings does it by raising the settings version.
							if (12 == tableId) {
								bumpSettingsVersion();
							} else if (29 == tableId) {
								cr.notifyChange(SceneDiySaveColumns.contentUri,null);
								cr.notifyChange(DiyScenesByTypesColumns.contentUri,null);
							} else if (34 == tableId) {
								cr.notifyChange(ArticlesContract.contentUri, null);
							}
						}
						count = deleted;
					} catch (Exception exception){
						FileLogger.debug(LOGTAG, "delete from " + tableNames[tableId] + " where " + where
							+ " " + args + " failed: " + exception);
					}
				} else {
					String _id = "";
					boolean strFlag = false;
					String tableName = tableNames[tableId - tableNames.length];
					
		            // Key column by row code (table index plus 37): 48 qrcode_history by text, 38
		            // role and 49 settings by name, 39 new_scene by scene_id, 41 ad by ad_id, 43
		            // feedback and 45 message by msg_id, 44 element by obj_id, 51 newpopapp by
		            // app_id, 46 city by code, 60 diymediaset by filename, 71 articles by
		            // article_id, any other by _id.
		            switch (tableId) {
		            case 48:
		            	_id = "text";
		            	strFlag = true;
		                break;
		            case 38:
		            	_id = "name";
		            	strFlag = true;
		                break;
			        case 39:
			            _id = "scene_id";
			                break;
		            case 41:
		            	_id = "ad_id";
			                break;
		            case 45:
		            case 43:
		            	_id = "msg_id";
			                break;
		            case 44:
		            	_id = "obj_id";
			                break;
		            case 51:
		            	_id = "app_id";
			                break;
		            case 46:
		            	_id = "code";
			                break;
		            case 49:
		            	_id = "name";
		            	strFlag = true;
			            break;
		            case 60:
		            	_id = "filename";
		            	break;
			        case 71:
			            _id = "article_id";
			            break;
		        	default:
		        		_id = "_id";
		            }
					String deleteWhere;
					String[] deleteArgs = args;
					// With strFlag the key is bound as a "?" argument after the caller's args;
					// otherwise it is written into the SQL through keyLiteral. ".../settings/foo"
					// gives "name = ?" with args {"foo"}, and ".../new_scene/15" gives "scene_id =
					// 15".
					if (TextUtils.isEmpty(where)) {
						if (strFlag) {
							deleteWhere = _id + " = ?";
							deleteArgs = appendArg(args, url.getLastPathSegment());
						} else {
							deleteWhere = _id + " = " + keyLiteral(url.getLastPathSegment());
						}
					} else {
						if (strFlag) {
							deleteWhere = where +" AND " + _id + " = ?";
							deleteArgs = appendArg(args, url.getLastPathSegment());
						} else {
							deleteWhere = where+ " AND " + _id + " = " + keyLiteral(url.getLastPathSegment());
						}
					}
					try {
						int deleted = db.delete(tableName,
								deleteWhere, deleteArgs);
						// A deleted settings row raises the settings version; any other row delete
						// notifies the row URI itself.
						if(deleted > 0) {
							if (49 == tableId) {
								bumpSettingsVersion();
							} else {
								getContext().getContentResolver().notifyChange(url, null);
							}
						}
						count = deleted;
					} catch (Exception exception) {
						FileLogger.debug(LOGTAG, "delete from " + tableName + " where "
								+ deleteWhere + " " + args + " failed: " + exception);
					}
				}
			}
		}
		return count;
	}

	/**
	 * Only the role table URI (code 1) has a MIME type; every other URI, role row URIs included,
	 * throws IllegalArgumentException.
	 */
	@Override
	public final String getType(Uri url) {
		switch (uriMatcher.match(url)) {
		case 1:
			return "vnd.android.cursor.dir/com.telmerex.flocker.provider.role";
		default:
			throw new IllegalArgumentException("Unknown URI: " + url);
		}
	}

	/**
	 * Inserts into the table named by a table URI and returns that URI with the new row id
	 * appended; row and unmatched URIs return null without writing. initialValues must not be
	 * null. "update_on_insert_failure" set to true, with "update_on_insert_failure_key" naming a
	 * column present in the values, makes a failed insert update the row whose column has that
	 * value instead.
	 */
	@Override
	public final Uri insert(Uri url, ContentValues initialValues) {
        int tableId = matchUri(url);
		if (0 > tableId ||
			tableId >= tableNames.length) return null;
		boolean insertRetryFlag = false;
		String insertRetryKey = null;
		String insertRetryValue = null;
		// Both control keys are removed so they are not written as columns; the named key column
		// stays in the values and is written by the update too.
		if(initialValues.containsKey("update_on_insert_failure")) {
			insertRetryFlag = initialValues.getAsBoolean("update_on_insert_failure");
			initialValues.remove("update_on_insert_failure");
			insertRetryKey = initialValues.getAsString("update_on_insert_failure_key");
			insertRetryValue = initialValues.getAsString(insertRetryKey);
			initialValues.remove("update_on_insert_failure_key");
			if(AppFeatures.debugLog) {
				FileLogger.debug(LOGTAG, "Update the row [" + insertRetryKey + "=" + insertRetryValue + "] if insert fails");
			}
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) return null;
		try {
			// SQLiteDatabase.insert reports most failures by returning -1 rather than throwing, so
			// the fallback below runs both when rowID is not positive and when an exception was
			// caught; the warning is logged only when no fallback was asked for.
			long rowID = db.insert(tableNames[tableId], "_id", initialValues);
			if (0 < rowID){
				final ContentResolver contentResolver = getContext().getContentResolver();
				if (12 == tableId) {
					bumpSettingsVersion();
				}  else if(29 == tableId) {
					contentResolver.notifyChange(SceneDiySaveColumns.contentUri,null);
					contentResolver.notifyChange(DiyScenesByTypesColumns.contentUri,null);
				} else if (34 == tableId) {
				    contentResolver.notifyChange(ContentUris.withAppendedId(ArticlesContract.contentUri,
				    		initialValues.getAsLong("article_id").longValue()), null);
				}
				return url.buildUpon().appendPath(String.valueOf(rowID)).build();
			}
		} catch(Exception e) {
			if (!insertRetryFlag) {
				FileLogger.warn(LOGTAG, "insert into " + tableNames[tableId] + " failed: " + e);
			}
		}
		// Example: {name: "x", value: "1"} with the flag set and key "name" on the settings URI;
		// if the insert fails, the row whose name is x is updated and ".../settings/x" is
		// returned, ending in the key value rather than a row id.
		if(insertRetryFlag && !TextUtils.isEmpty(insertRetryKey) && !TextUtils.isEmpty(insertRetryValue)) {
			if(AppFeatures.debugLog) {
				FileLogger.debug(LOGTAG, "Update the row [" + insertRetryKey + "=" + insertRetryValue + "] as insert failed");
			}
			try {
				// For scene_diy_save, code, thumb, full_img_path, self and state are removed so
				// the update keeps the stored values of those columns.
				if(29 == tableId) {
					initialValues.remove("code");
					initialValues.remove("thumb");
					initialValues.remove("full_img_path");
					initialValues.remove("self");
					initialValues.remove("state");
				}
				long rows = db.update(tableNames[tableId], initialValues, insertRetryKey + "=?",
						new String[] {insertRetryValue});
				if(rows > 0) {
					final ContentResolver contentResolver = getContext().getContentResolver();
					if (12 == tableId) {
						bumpSettingsVersion();
					}  else if(29 == tableId) {
						contentResolver.notifyChange(SceneDiySaveColumns.contentUri,null);
						contentResolver.notifyChange(DiyScenesByTypesColumns.contentUri,null);
					} else if (34 == tableId) {
					    contentResolver.notifyChange(ContentUris.withAppendedId(ArticlesContract.contentUri,
					    		initialValues.getAsLong("article_id").longValue()), null);
					}
					return url.buildUpon().appendPath(insertRetryValue).build();
				}
			} catch(Exception e) {
				FileLogger.debug(LOGTAG, "update " + tableNames[tableId] + " failed: " + e);
			}
		}
		return null;
	}
	
    /**
     * The database helper is created first, so it exists before the receivers and the sync thread,
     * which are handed this provider, are set up. FLockerApp.appContext is filled from this
     * context when still null, the scene cache directory is emptied with errors ignored, and two
     * broadcast receivers are registered. Returns true in every case.
     */
    @Override
	public final boolean onCreate() {
		dbHelper = new BrilezoLockDatabaseHelper(getContext());			
		if (FLockerApp.appContext == null) {
			Log.d(LOGTAG,"SyncScenes onCreate OpenDatabaseHelper, FLockerApp.sInstance is null, set it's context.");
			FLockerApp.appContext = getContext().getApplicationContext();
		}
		
		if (getContext() != null) {
			try {
				FileUtils.deleteContents(SceneResources.getCacheDir(getContext()));
			} catch (Exception e) {

			}
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// ACTION_MEDIA_MOUNTED broadcasts carry a file: data URI, and a filter with an action
			// but no data scheme does not match intents that carry data, so without this scheme
			// the receiver would never run.
			filter.addDataScheme("file");
			getContext().registerReceiver(new SdCardReceiver(this), filter);
			IntentFilter filterSync = new IntentFilter();
			filterSync.addAction("com.brilezo.lock.storage.check_success");
			filterSync.addAction("com.brilezo.lock.sync_local_scene_again");
			getContext().registerReceiver(new SyncScenesReceiver(this), filterSync);
		}
		if (syncThread == null) {
			syncThread = new SyncScenesThread(this);
			syncThread.start();
		}
		return true;
	}



    /**
     * Returns an empty cursor when the database is unavailable or the URI does not match, and null
     * when the query itself fails; any other cursor is registered for change notifications on the
     * requested URI.
     */
    @Override
	public final Cursor query(Uri url, String[] projection, String where, String[] args, String sortOrder) {
	    Cursor c = null;
		int tableId = matchUri(url);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db != null && tableId >= 0){
			if (tableId < tableNames.length) {
				try {
					String query = null;
					// recommended_scenes, scenes_by_page, scenes_by_category and
					// diy_scenes_by_types are read through join queries, so their rows come back
					// with the scene or DIY columns; args bind to the "?" placeholders of the
					// caller's where either way.
					if (18 == tableId ||
						19 == tableId ||
						20 == tableId) {
						query = buildSceneJoinQuery(tableNames[tableId],
								projection, where, sortOrder);
					} else if (33 == tableId) {
						// diy_scenes_by_types
						query = buildDiyJoinQuery(tableNames[tableId],
								projection, where, sortOrder);
					}
					if (null != query) {
						if (AppFeatures.debugLog) Log.d(LOGTAG, "Query: [" + query+ "]");
						c = db.rawQuery(query, args);
					} else {
						if(AppFeatures.debugLog) Log.d(LOGTAG, "Query: [" + tableNames[tableId] + "]");
						c = db.query(tableNames[tableId], projection, where,
							args, null, null, sortOrder);
					}
				} catch(Exception e) {
					Log.d(LOGTAG,"select from " + tableNames[tableId]
						+ " where " + where + " " + args + " failed: ", e);
				}
			} else {
				// Row URIs map back to their table by subtracting the table count.
				String tableName = tableNames[tableId - tableNames.length];
				// Code 57 is a scenes_by_category row URI whose last segment is a category code;
				// it returns that code's scenes, narrowed to the type in args[0] when args is
				// given. The caller's where and sortOrder are ignored and args values are written
				// into the SQL through keyLiteral, not bound: ".../scenes_by_category/12" with
				// args {"hot"} gives type='hot' AND code=12.
				if (57 == tableId) {
					String query = null;
					// 查询场景分类下指定场景
					if (args != null && args.length > 0) {
						query = buildSceneJoinQuery(tableName, projection, "type" + "="
								+ keyLiteral(args[0]) + " AND " + "code"
								+ "=" + keyLiteral(url.getLastPathSegment()), null);
					} else {
						query = buildSceneJoinQuery(tableName, projection, "code"
								+ "=" + keyLiteral(url.getLastPathSegment()), null);
					}
					if (AppFeatures.debugLog) Log.d(LOGTAG, "Query: [" + query+ "]");
					try {
						c = db.rawQuery(query, null);
					} catch (Exception e) {
						Log.d(LOGTAG, "select from " + tableName + " where "
								+ where + " " + args + " failed: ", e);
					}
				} else if (70 == tableId) {
					String query = null;
					// Code 70, a diy_scenes_by_types row URI, works the same way against the DIY
					// join, with args[0] as the sort and the last segment as the code.
					if (args != null && args.length > 0) {
						query = buildDiyJoinQuery(tableName, projection, "sort" + "="
								+ keyLiteral(args[0]) + " AND " + "code"
								+ "=" + keyLiteral(url.getLastPathSegment()), null);
					} else {
						query = buildDiyJoinQuery(tableName, projection, "code"
								+ "=" + keyLiteral(url.getLastPathSegment()), null);
					}
					if (AppFeatures.debugLog) Log.d(LOGTAG, "Query: [" + query+ "]");
					try {
						c = db.rawQuery(query, null);
					} catch (Exception e) {
						Log.d(LOGTAG, "select from " + tableName + " where " + where + " " + args + " failed: ", e);
					}
				} else {
					// Key columns follow delete's list with two differences: 58 category rows
					// match on code, and 51 newpopapp has no case here, so its rows match on _id.
					String _id = "";
					boolean strFlag = false;
					switch (tableId) {
					case 48:
						_id = "text";
						strFlag = true;
						break;
					case 49:
						_id = "name";
						strFlag = true;
						break;
					case 38:
						_id = "name";
						strFlag = true;
						break;
					case 39:
						_id = "scene_id";
						break;
					case 41:
						_id = "ad_id";
						break;
					case 45:
					case 43:
						_id = "msg_id";
						break;
					case 44:
						_id = "obj_id";
						break;
					case 46:
						_id = "code";
						break;
					case 58:
						_id = "code";
						break;
					case 60:
						_id = "filename";
						break;
					case 71:
						_id = "article_id";
						break;
					default:
						_id = "_id";
					}
					String queryWhere;
					String[] queryArgs = args;
					if (TextUtils.isEmpty(where)) {
						if (strFlag) {
							queryWhere = _id + " = ?";
							queryArgs = appendArg(args, url.getLastPathSegment());
						} else {
							queryWhere = _id + " = "
									+ keyLiteral(url.getLastPathSegment());
						}
					} else {
						if (strFlag) {
							queryWhere = where + " AND " + _id + " = ?";
							queryArgs = appendArg(args, url.getLastPathSegment());
						} else {
							queryWhere = where + " AND " + _id + " = "
									+ keyLiteral(url.getLastPathSegment());
						}
					}
					try {
						c = db.query(tableName, projection, queryWhere,queryArgs, null, null, sortOrder);
					} catch (Exception e) {
						FileLogger.debug(LOGTAG, "update " + tableName
								+ " where " + queryWhere + " " + args
								+ " failed: " + e);
					}
				}
			}
			// setNotificationUri watches descendants too, so a change notified on a row URI also
			// reaches a cursor opened on its table URI.
			if (c != null) {
				c.setNotificationUri(getContext().getContentResolver(), url);
			}
		} else {
            // Has the requested columns, or just _id, and no rows; the capacity of 1 only sizes
            // its storage.
            c = new MatrixCursor(projection == null ? new String[]{"_id"} : projection, 1);
		}
		return c;
	}

	/**
	 * A table URI updates with the caller's where and args; a row URI adds a condition on its key
	 * column as in delete. Returns the rows updated, or 0 for an unmatched URI or a logged
	 * failure.
	 */
	@Override
	public final int update(Uri url, ContentValues values, String where, String[] args) {

	    int count = 0;
		int tableId = matchUri(url);
		if (0 <= tableId){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null){
				if (tableId < tableNames.length) {
					try {
						int updated = db.update(tableNames[tableId], values, where, args);
						if (updated > 0) {
							final ContentResolver contentResolver = getContext().getContentResolver();
							if (12 == tableId) {
								bumpSettingsVersion();
							} else if(2 == tableId) {
								// A changed new_scene row changes what the scene listings return
								// through their joins, so all three listing URIs are notified with
								// it.
								final ContentResolver resolver = getContext().getContentResolver();
								resolver.notifyChange(NewSceneContract.contentUri,null);
								resolver.notifyChange(ScenesByCategoryColumns.contentUri,null);
								resolver.notifyChange(ScenesByPageColumns.contentUri,null);
								resolver.notifyChange(RecommendedScenesContract.contentUri, null);
							} else if(29 == tableId) {
								if (values.size() == 1 && values.containsKey("praise")) {
									// no change notification when only the praise state changes
								} else {
									contentResolver.notifyChange(SceneDiySaveColumns.contentUri,null);
									contentResolver.notifyChange(DiyScenesByTypesColumns.contentUri,null);
								}
							} else if (34 == tableId) {
								contentResolver.notifyChange(ArticlesContract.contentUri, null);
							}
						}
						count = updated;
					} catch (Exception exception){
						FileLogger.debug(LOGTAG, "update " + tableNames[tableId] + " where " + where
							+ " " + args + " failed: " + exception);
					}
				} else {
					String tableName = tableNames[tableId - tableNames.length];
					String _id = "";
		            boolean strFlag = false;
		            switch (tableId) {
		            // A saying row URI with null or empty values increments NUM on that row
		            // instead of a normal update. The last segment can go straight into the SQL
		            // because "saying/#" only matches digits; the result is 1 whenever the
		            // statement runs, even if no row has that _id, and 0 if it throws.
		            case 47:
		            	if (values == null || values.size() == 0) {
		            		try {
		            			db.execSQL("UPDATE saying SET NUM=NUM+1 WHERE _id=" + url.getLastPathSegment());
		            			return 1;
		            		} catch(Exception exception) {
		            			return 0;
		            		}
		            	}
		            	_id = "_id";
		            	break;
		            case 49:
		            	_id = "name";
		            	strFlag = true;
			            break;
		            case 48:
		            	_id = "text";
		            	strFlag = true;
		                break;
		            case 38:
		            	_id = "name";
		            	strFlag = true;
		                break;
		            case 39:
		            	_id = "scene_id";
		                break;
		            case 41:
		            	_id = "ad_id";
		                break;
		            case 43:
		            case 45:
		            	_id = "msg_id";
		                break;
		            case 44:
		            	_id = "obj_id";
		            	break;
		            case 51:
		            	_id = "app_id";
		                break;
		            case 46:
		            	_id = "code";
		                break;
		            case 60:
		            	_id = "filename";
		            	break;
			        case 71:
			            _id = "article_id";
			            break;
		            default:
		            	_id = "_id";
		            }
					String queryWhere;
					String[] queryArgs = args;
					// The key is placed as in delete, a bound "?" argument for text keys and
					// keyLiteral for the rest; the key columns are delete's list, with 47 saying
					// matched by _id.
					if (TextUtils.isEmpty(where)) {
						if (strFlag) {
							queryWhere = _id + " = ?";
							queryArgs = appendArg(args, url.getLastPathSegment());
						} else {
							queryWhere = _id + " = " + keyLiteral(url.getLastPathSegment());
						}
					} else {
						if (strFlag) {
							queryWhere = where + " AND " + _id + " = ?";
							queryArgs = appendArg(args, url.getLastPathSegment());
						} else {
							queryWhere = where + " AND " + _id + " = " + keyLiteral(url.getLastPathSegment());
						}
					}
					try {
						int updated = db.update(tableName, values, queryWhere,queryArgs);
						if (updated > 0) {
							// Settings row updates raise the settings version instead of
							// notifying; other rows notify the row URI.
							if (49 == tableId) {
								bumpSettingsVersion();
							} else {
								getContext().getContentResolver().notifyChange(url, null);
							}
						}
						count = updated;
					} catch (Exception exception) {
						FileLogger.debug(LOGTAG, "update " + tableName + " where "
								+ queryWhere + " " + args + " failed: " + exception);
					}
				}
			}
		}
		return count;
	}

}
