/*
 * Records statistic events through a content provider and exports them to a text log on external
 * storage. insertEvent and insertEventOnce build an EventRecord stamped with the current time and
 * insert it. loadEvents reads every row back, and exportEvents writes one line per row with a
 * ten-minute slot index. Errors are swallowed: the insert methods then return false, and the
 * export returns -1.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.StatisticColumns;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class EventStore {

	// Inserts event "48" with the given params only if no such row exists yet
	public static boolean insertEventOnce(Context context, String params) {
		boolean res = false;
		try {
			Cursor cursor = context.getContentResolver().query(
					StatisticColumns.contentUri, null,
					"params=? AND event_id=?", new String[] { params, "48" },
					null);
			// A null cursor counts as no match, so the insert goes ahead. Any existing row with
			// the same params ends the call with false before anything is inserted.
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();
			} else {
				cursor.close();
				return false;
			}
			EventRecord record = new EventRecord();
			record.setEventId("48");
			record.setTime(System.currentTimeMillis());
			record.setParams(params);
			Uri uri = context.getContentResolver().insert(
					StatisticColumns.contentUri, record.toContentValues());
			// Success is judged only by the provider returning a row Uri. Any Throwable, including
			// one from the query, leaves res false.
			if (uri != null) {
				res = true;
			}
		} catch (Throwable e) {
		}
		return res;
	}
	
	public static boolean insertEvent(Context context, String event_id,
			String params) {
		boolean res = false;
		try {
			// An empty or null event id inserts nothing and returns false.
			if (!TextUtils.isEmpty(event_id)) {
				EventRecord record = new EventRecord();
				record.setEventId(event_id);
				record.setTime(System.currentTimeMillis());
				record.setParams(params);
				Uri uri = context.getContentResolver().insert(
						StatisticColumns.contentUri, record.toContentValues());
				if (uri != null) {
					res = true;
				}
			}
		} catch (Throwable e) {
		}
		return res;
	}

	private static List<EventRecord> loadEvents(Context context) {
		List<EventRecord> records = new ArrayList<EventRecord>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					StatisticColumns.contentUri, null, null, null, null);
			// A null cursor throws here and is caught, so the method returns an empty list rather
			// than null.
			while (cursor.moveToNext()) {
				EventRecord record = new EventRecord();
				// A failure on one row is printed, and the partly filled record is still added.
				try {
					record.setEventId(cursor.getString(cursor
							.getColumnIndex("event_id")));
					record.setParams(cursor.getString(cursor
							.getColumnIndex("params")));
					record.setTime(cursor.getLong(cursor
							.getColumnIndex("time")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return records;
	}

	public static int exportEvents(Context context, String filename) {
		List<EventRecord> records = loadEvents(context);
		int count = 0;
		// With no rows the method returns 0 and creates no file. A result of -1 means storage was
		// unavailable or writing failed.
		if (records.size() > 0) {
			if (FlockerUtils.isStorageAvailable()) {
				try {
					// Keeps the name from its last slash on, so logs/day.txt becomes /day.txt,
					// which File places directly under the log directory. A name with no slash is
					// kept whole.
					filename = filename.substring(Math.max(filename.lastIndexOf("/"), 0),
							filename.length());
					File path = FlockerUtils
							.getOrCreateDir("/DockLock_Full/Log/");
					File file = new File(path, filename);
					if (file.exists()) {
						file.delete();
					}
					OutputStreamWriter outWriter = new OutputStreamWriter(
							new FileOutputStream(file), "UTF-8");
					BufferedWriter output = new BufferedWriter(outWriter);
					try {

					int partition_size = 10;
					// Per 10 minute
					for (EventRecord record : records) {
						Time time = new Time();
						time.set(record.getTime());
						// Slot index within the day: ten-minute slots give 6 per hour, so 14:37
						// gives 14*6 + 37/10 = 87. The range is 0 to 143.
						int pos = time.hour * (60 / partition_size)
								+ time.minute / partition_size;
						output.write(String.format(
								"E:%1$s,P:%2$s,T:%3$s\r\n",
								record.getEventId(),
								pos,
								String.format("%tD",
										new Date(record.getTime()))));
						count++;
					}
					output.flush();
					} finally {
					output.close();
					outWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					count = -1;
				}
			} else {
				count = -1;
			}
		}
		return count;
	}

}
