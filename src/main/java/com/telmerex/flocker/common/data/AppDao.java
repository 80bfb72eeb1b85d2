/*
 * Reads and writes app records through the content provider at NewPopAppContract.contentUri,
 * mapping each row to an AppInfo. The single-row lookups by app_id or app_package and the ordered
 * list read all share readAppFromCursor, which fills nothing for rows whose app_name is empty.
 * saveApps decides per record between insert and update by asking hasApp whether the app_id
 * already exists. Updates go through the id-appended URI and leave app_id and app_pos untouched.
 * The single-row lookups return null both when nothing matches and when the query fails.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.NewPopAppContract;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public final class AppDao {

	/**
	 * Only the first matching row is read, and the result of readAppFromCursor is ignored here, so
	 * a row with an empty app_name still yields a non-null AppInfo whose fields were never set.
	 */
	public static AppInfo getAppById(Context context, int id) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(NewPopAppContract.contentUri, null,
					"app_id=?", new String[] { String.valueOf(id) }, null);

			if (null != cursor && cursor.moveToFirst()) {
				AppInfo information = new AppInfo();
				readAppFromCursor(information, cursor);
				return information;
			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the cursor on the early return inside the try as well as
			// after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}
	
	/**
	 * Works like getAppById but matches on app_package; when several rows share a package, the
	 * first one the provider returns is used.
	 */
	public static AppInfo getAppByPackage(Context context, final String packageName) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(NewPopAppContract.contentUri, null,
					"app_package=?", new String[] { packageName }, null);

			if (null != cursor && cursor.moveToFirst()) {
				AppInfo information = new AppInfo();
				readAppFromCursor(information, cursor);
				return information;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Rows come back sorted by app_pos ascending. An empty table gives an empty list, while any
	 * Throwable, including a null cursor reaching moveToNext, gives null.
	 */
	public static ArrayList<AppInfo> getAllApps(Context context) {
		ArrayList<AppInfo> beans = null;
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(NewPopAppContract.contentUri, null,
					"app_id", null, "app_pos ASC ");
			beans = new ArrayList<AppInfo>();
			while (cursor.moveToNext()) {
				AppInfo information = new AppInfo();
				// Rows with an empty app_name are skipped, so the list can be shorter than the
				// cursor's row count.
				if (readAppFromCursor(information, cursor)) {
					beans.add(information);
				}
			}
		} catch (Throwable e) {
			beans = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}

	/**
	 * An id of 0 is rejected before any provider call and returns false; otherwise the result is
	 * true only if the provider reports at least one changed row.
	 */
	public static boolean updateAppStatus(Context context, int stauts, int id) {
		boolean success = false;
		try {
			if (0 == id) {
				return success;
			}
			
			ContentValues values = new ContentValues(1);
			values.put("app_status", stauts);
			int n = context.getContentResolver().update(NewPopAppContract.contentUri, values,
					"app_id=?", new String[] { String.valueOf(id) });
			if (n > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Returns true once the update call finishes without an exception, even when zero rows
	 * matched.
	 */
	private static boolean updateApp(Context context, AppInfo bean) {
		boolean success = false;
		try {
			ContentValues values = bean.toContentValues();
			// app_id is read out for the URI and then removed along with app_pos, so an update
			// never rewrites the id or the list position. Example: a bean with app_id 7 becomes an
			// update on contentUri/7 with the remaining columns.
			int id = values.getAsInteger("app_id");
			values.remove("app_id");
			values.remove("app_pos");
			context.getContentResolver().update(
					ContentUris.withAppendedId(NewPopAppContract.contentUri, id), values, null, null);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	public static boolean saveApps(Context context, List<AppInfo> beans) {
		try {
			// A null list throws inside the try and gives false. For a null entry, hasApp catches
			// the exception from getAppId and returns false, and the null check below then skips
			// the insert.
			for (AppInfo bean : beans) {
				if (!hasApp(context, bean)) {
					if (bean != null) {
						context.getContentResolver().insert(NewPopAppContract.contentUri, bean.toContentValues());
					}
				} else {
					updateApp(context, bean);
				}
			}
			// True only means the loop finished; a failed updateApp does not change this result.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns false and leaves the bean untouched when app_name is empty. Only
	 * NumberFormatException is caught here, so other cursor errors reach the caller's catch.
	 */
	private static boolean readAppFromCursor(AppInfo bean, Cursor cursor) {
		try {
			String name = cursor.getString(cursor.getColumnIndex("app_name"));
			if (!TextUtils.isEmpty(name)) {
				bean.setAppId(cursor.getInt(cursor.getColumnIndex("app_id")));
				bean.setAppPos(cursor.getInt(cursor.getColumnIndex("app_pos")));
				bean.setAppName(name);
				bean.setAppDescription(cursor.getString(cursor.getColumnIndex("app_description")));
				bean.setAppSize(cursor.getString(cursor.getColumnIndex("app_size")));
				bean.setAppTime(cursor.getLong(cursor.getColumnIndex("app_time")));
				bean.setAppIconUrl(cursor.getString(cursor.getColumnIndex("appicon_url")));
				bean.setAppUrl(cursor.getString(cursor.getColumnIndex("app_url")));
				bean.setAppRemark(cursor.getString(cursor.getColumnIndex("app_remark")));
				bean.setAppScreenUrl(cursor.getString(cursor.getColumnIndex("appscreen_url")));
				bean.setAppPackage(cursor.getString(cursor.getColumnIndex("app_package")));
				bean.setAppDetail(cursor.getString(cursor.getColumnIndex("app_detail")));
				bean.setAppReason(cursor.getString(cursor.getColumnIndex("app_reason")));
				bean.setAppVersionName(cursor.getString(cursor.getColumnIndex("app_version_name")));
				bean.setAppVersionCode(cursor.getInt(cursor.getColumnIndex("app_version_code")));
				bean.setAppTime(cursor.getLong(cursor.getColumnIndex("app_time")));
				// The hidden flag comes from whether the package is installed on the device, not
				// from a column, and the check uses the application context rather than the
				// caller's.
				bean.setHidden(PackageUtils.isInstalled(
									FLockerApp.appContext, bean.getAppPackage()));
				bean.setAppStatus(cursor.getInt(cursor.getColumnIndex("app_status")));
				return true;
			}
		} catch (NumberFormatException e) {
			FileLogger.error("FL.Database", "setItem NewPopApp failed: ", e);
		}
		return false;
	}

	/**
	 * Counts matching rows through a COUNT(*) projection. Any failure, including a null bean,
	 * gives false, which sends saveApps down the insert path.
	 */
	private static boolean hasApp(Context context, AppInfo bean) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(NewPopAppContract.contentUri,
					new String[] { "COUNT(*) AS r_count" }, "app_id=?",
					new String[] { String.valueOf(bean.getAppId()) }, null);

			if (null != cursor && cursor.moveToFirst()) {
				return cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
	
	/**
	 * Unlike saveApps, this never inserts. A record whose values lack app_id makes the unboxing of
	 * getAsInteger throw, which ends the loop with false while the earlier updates stay applied.
	 */
	public static boolean updateApps(Context context, List<AppInfo> beans) {
		try {
			for (AppInfo bean : beans) {
				ContentValues values = bean.toContentValues();
				int id = values.getAsInteger("app_id");
				values.remove("app_id");
				values.remove("app_pos");
				context.getContentResolver().update(
								ContentUris.withAppendedId(
										NewPopAppContract.contentUri, id), values, null, null);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
