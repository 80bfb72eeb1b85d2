/*
 * Stores DIY resource configurations in the provider at DiyResConfigContract.contentUri, one row
 * per resid. Selected fields are kept as columns, and the whole object is serialized by Gson into
 * a content column. save tries doUpdate first and inserts when that fails; queryConfig parses
 * content back into a JsonDiyConfig. When AppFeatures.enabledByDefault is set, writes are also
 * passed to DiyConfigWriter.save. The writing and config-reading methods are synchronized on the
 * class, while count and queryKernel are not.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.brilezo.lock.diyscence1.DiyConfigWriter;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.DiyResConfigContract;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;

/**
 * DIY 资源配置的dao
 *
 */
public final class DiyConfigDao
{
    /**
     * resIds is placed into the selection text as given, with no arguments, so it must already be
     * a valid list for an SQL IN clause. Sorting kernel DESC with limit 1 returns the highest
     * kernel among the matches; with no rows or an exception, AppFeatures.defaultKernel is
     * returned.
     */
    public static int queryKernel(Context con,String resIds){
        Cursor cursor = null;
        try {
            cursor = con.getContentResolver().query(DiyResConfigContract.contentUri, new String[]{"kernel"}, "resid" + " in  (" + resIds + ")",
                    null, "kernel" + " DESC limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);

            } else {
                return AppFeatures.defaultKernel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return AppFeatures.defaultKernel;
    }

	/**
	 * Maps the indexed fields to columns but leaves out content, which each caller adds itself.
	 */
	private static final ContentValues toValues(JsonDiyConfig jsonDiyConfig){
		ContentValues values = new ContentValues();
		values.put("resstate", jsonDiyConfig.getState());
		values.put("resiconstate", jsonDiyConfig.getIconstate());
		values.put("updatetime", jsonDiyConfig.getUpdatetime());
		values.put("createtime", jsonDiyConfig.getCreatetime());
		values.put("resid", jsonDiyConfig.getResid());
		values.put("restype", jsonDiyConfig.getResType());
		values.put("category_code", jsonDiyConfig.getCategoryCode());
		values.put("kernel", jsonDiyConfig.getKernel());
		return values;
	}

	public static synchronized void deleteAll(Context con){
		final Uri uri = DiyResConfigContract.contentUri;
		con.getContentResolver().delete(uri, null, null);
	}
	
	/**
	 * Tries an update first and inserts only when the update did not change exactly one row.
	 * Returns false if the insert throws.
	 */
	public static synchronized boolean save(Context con,JsonDiyConfig jsonDiyConfig){
		boolean result = true;
		try {
			// A zero update time is replaced with a fixed constant on the caller's object itself,
			// so the caller sees the change too; doUpdate repeats this check.
			if(jsonDiyConfig.getUpdatetime() == 0) {
				jsonDiyConfig.setUpdatetime(1900000000000l);
			}
			// 更新不成功时插入新记录
			if(!doUpdate(con, jsonDiyConfig)) {
				ContentValues values = toValues(jsonDiyConfig);
				Gson gson = new Gson();
				String configContent = gson.toJson(jsonDiyConfig);
				values.put("content", configContent);
				// The insert result is not checked; result stays true unless something throws.
				con.getContentResolver().insert(DiyResConfigContract.contentUri, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		// Runs even when the database write above threw.
		if(AppFeatures.enabledByDefault) {
			DiyConfigWriter.save(jsonDiyConfig.getResid(), jsonDiyConfig);
		}
		return result;
	}
	
	/**
	 * Always inserts and never updates; content is stored exactly as passed, not as the Gson form
	 * of jsonDiyConfig, and DiyConfigWriter is not called.
	 */
	public static synchronized boolean saveWithContent(Context con,JsonDiyConfig jsonDiyConfig, String content) {
		boolean result = false;
		try {
			if(jsonDiyConfig.getUpdatetime() == 0) {
				jsonDiyConfig.setUpdatetime(1900000000000l);
			}
			ContentValues values = toValues(jsonDiyConfig);
			values.put("content", content);
			con.getContentResolver().insert(DiyResConfigContract.contentUri, values);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * Returns the total row count, or 0 on a null cursor or an exception.
	 */
	public static int count(Context con){
		Cursor cursor = null;
		int count = 0;
		final Uri uri = DiyResConfigContract.contentUri;
		try {
			cursor = con.getContentResolver().query(
					uri,
					new String[] { "COUNT(*) AS " + "r_count" },
					null,
					null,
					null
			);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Reads category_code from the first row matching resId; returns null when no row matches, the
	 * column is absent, or the query throws.
	 */
	public static synchronized String queryCategoryCode(Context con,String resId) {
		Cursor cursor = null;
		String result = null;
		final Uri uri = DiyResConfigContract.contentUri;
		try {
			cursor = con.getContentResolver().query(uri,
					new String[] { "category_code" },
					"resid" + " =? ",
					new String[] { resId }, null);
			if (null != cursor && !cursor.isAfterLast() && cursor.moveToFirst()) {
				final int colIndex = cursor.getColumnIndex("category_code");
				if (0 <= colIndex) {
					result = cursor.getString(colIndex);
				}
            }
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return result;
	}
	
	public static synchronized boolean update(Context con,JsonDiyConfig jsonDiyConfig){
		return doUpdate(con, jsonDiyConfig);
	}
	
	/**
	 * Parses the content column of the first matching row with Gson; a parse error is caught, so
	 * the caller gets null just as when no row exists.
	 */
	public static synchronized JsonDiyConfig queryConfig(Context con,String resId) {
		
		Cursor cursor = null;
		JsonDiyConfig dyConfig = null;
		final Uri uri = DiyResConfigContract.contentUri;
		try {
			cursor = con.getContentResolver().query(uri,
					new String[] { "content" },
					"resid" + " =? ",
					new String[] { resId }, null);
			if (null != cursor
					&& !cursor.isAfterLast() && cursor.moveToFirst()) {

				final int colIndex = cursor.getColumnIndex("content");
				if (0 <= colIndex) {
					String content = cursor.getString(colIndex);
					Gson gson = new Gson();
					dyConfig = gson.fromJson(content,JsonDiyConfig.class);
				}
            }
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return dyConfig;
	
	}
	/**
	 * Builds the same values as the insert path, including the Gson content, and updates by resid.
	 * Only a count of exactly 1 returns true, so a count of 0 makes save fall through to an
	 * insert.
	 */
	private static boolean doUpdate(Context con,JsonDiyConfig jsonDiyConfig){
		String resourseID=jsonDiyConfig.getResid();
		boolean isSaveSuccessful = true;
		try {
			if(jsonDiyConfig.getUpdatetime() == 0) {
				jsonDiyConfig.setUpdatetime(1900000000000l);
			}
			ContentValues values = toValues(jsonDiyConfig);
			Gson gson = new Gson();
			String configContent = gson.toJson(jsonDiyConfig);
			values.put("content", configContent);
			isSaveSuccessful = (1 == con.getContentResolver().update(DiyResConfigContract.contentUri,
					values,
					"resid" + " =? ",
					new String[]{resourseID}));
		} catch (Exception e) {
			e.printStackTrace();
			isSaveSuccessful = false;
		}
		// Called whether or not the update succeeded.
		if(AppFeatures.enabledByDefault) {
			DiyConfigWriter.save(resourseID, jsonDiyConfig);
		}
		return isSaveSuccessful;
	}
}
