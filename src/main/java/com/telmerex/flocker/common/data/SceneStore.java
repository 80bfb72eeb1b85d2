/*
 * Queries and prunes subject scenery rows in a content provider, keyed by scene code, position and
 * sd_url. getActiveScenes turns rows whose time window contains now into AdStat objects via
 * parseScene. The lookup methods return one column from the first matching row. hasScene tests
 * whether a row exists, and deleteExpiredScenes removes rows past their end time. Failures give
 * null, -1 or false instead of exceptions.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.SubjectSceneryColumns;

import java.util.ArrayList;
import java.util.List;

public final class SceneStore {

	public static List<AdStat> getActiveScenes(Context context, int type) {
		Cursor cursor = null;
		List<AdStat> ads = null;
		try {
			long time = System.currentTimeMillis();
			// Both bounds are strict, so a scene is active only while start_time < now < end_time.
			// A row ending exactly now is excluded.
			cursor = context.getContentResolver().query(
					SubjectSceneryColumns.contentUri, null,
					"scene_code=? AND start_time<? AND end_time>?", 
					new String[] { String.valueOf(type), String.valueOf(time), String.valueOf(time) },
					null);
			ads = new ArrayList<AdStat>();
			// A null cursor throws here and the catch returns null. Rows that fail to parse are
			// skipped.
			while (cursor.moveToNext()) {
				AdStat ad = parseScene(cursor);
				if (ad != null)
					ads.add(ad);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ads;
	}
	
	private static AdStat parseScene(Cursor cursor) {
		AdStat ad = null;
		try {
			ad = new AdStat();
			// Columns are not mapped by name: net_url goes to name, sd_url goes to url, and
			// position goes to id.
			ad.setType(cursor.getInt(cursor.getColumnIndex("scene_code")));
			ad.setName(cursor.getString(cursor.getColumnIndex("net_url")));
			ad.setUrl(cursor.getString(cursor.getColumnIndex("sd_url")));
			ad.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
			ad.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
			// Only a subject_select of exactly 1 enables the ad. A value of 0 or any other value
			// leaves it disabled.
			ad.setEnabled(cursor.getInt(cursor.getColumnIndex("subject_select")) == 1);
			ad.setId(cursor.getLong(cursor.getColumnIndex("position")));
		} catch (Exception e) {
			e.printStackTrace();
			ad = null;
		}
		return ad;
	}

	public static long getPositionByUrl(Context context, String url) {
		Cursor cursor = null;
		// Stays -1 when no row has this sd_url or when the query fails.
		long position = -1l;
		try {
			cursor = context.getContentResolver().query(
					SubjectSceneryColumns.contentUri,
					new String[] { "position" },
					"sd_url=? ", new String[] { url },
					null);
			if (cursor != null && cursor.moveToFirst()) {
				position = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return position;
	}

	public static String getSubjectIdsByUrl(Context context, String url) {
		Cursor cursor = null;
		String ids = null;
		try {
			cursor = context.getContentResolver().query(
					SubjectSceneryColumns.contentUri,
					new String[] { "subject_ids" },
					"sd_url=? ", new String[] { url },
					null);
			// Only the first matching row is read, and the ids string is returned as stored,
			// without splitting.
			if (cursor != null && cursor.moveToFirst()) {
				ids = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ids;
	}

	public static String getSubjectIdsByPosition(Context context,
			long position) {
		Cursor cursor = null;
		String ids = null;
		try {
			cursor = context.getContentResolver().query(
					SubjectSceneryColumns.contentUri,
					new String[] { "subject_ids" },
					"position=? ",
					new String[] { String.valueOf(position) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				ids = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ids;
	}
	
	public static boolean hasScene(Context context, long position, int type) {
		Cursor cursor = null;
		boolean exist = false;
		try {
			cursor = context.getContentResolver()
					.query(SubjectSceneryColumns.contentUri, null,
							"scene_code=? AND position=?", new String[] {
									String.valueOf(type),
									String.valueOf(position) }, null);
			// A null cursor throws and is caught, so the answer is false.
			exist = cursor.getCount() > 0;
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return exist;
	}

	/**
	 * 删除过期的场景数据
	 */
	public static boolean deleteExpiredScenes(Context context, int type) {
		try {
			long time = System.currentTimeMillis();
			int count = context.getContentResolver().delete(
					SubjectSceneryColumns.contentUri,
					"scene_code=? AND end_time<? ",
					new String[] { String.valueOf(type), String.valueOf(time) }); 
			// True only if at least one expired row was removed. A row whose end_time equals now
			// is kept.
			return count != 0;
		} catch (Exception e) {
			return false;
		}
	}

}
