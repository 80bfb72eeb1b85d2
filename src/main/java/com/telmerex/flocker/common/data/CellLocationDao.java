/*
 * Keeps a small table of cell-tower location records, keyed by cell_id, behind the content
 * resolver at LocationContract.contentUri. saveLocation is the entry point. It calls exists, and
 * on a hit it bumps the record's use counter and timestamp and updates the row. Otherwise it calls
 * count and, when the table is over the cap, removes one row through deleteOldest before
 * inserting. queryByCellId reads one row back into a CellLocationRecord, and every query closes
 * its cursor in a finally block.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telmerex.flocker.common.provider.LocationContract;

public final class CellLocationDao {

    /**
     * Projects COUNT(*) filtered by cell_id, so the cursor holds a single integer row; true when
     * at least one row matches, and a read exception is printed and yields false.
     */
    private static boolean exists(final Context context, final CellLocationRecord record) {
        boolean exists = false;

        final Cursor cursor = context.getContentResolver().query(
                LocationContract.contentUri,
                new String[]{"COUNT(*) AS r_count"},
                "cell_id" + "=?",
                new String[]{String.valueOf(record.getCellId())},
                null);

        try {
            if (cursor.moveToFirst()) {
                exists = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return exists;
    }

    /**
     * 计算总共有多少条记录
     */
    private static int count(final Context context) {
        // Returns the total row count, or 0 when the cursor is null or the query throws, which
        // saveLocation then treats as being under the cap.
        Cursor cursor = null;
        int count = 0;
        final Uri uri = LocationContract.contentUri;
        try {
            cursor = context.getContentResolver().query(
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
     * 删除 使用次数少且修改时间久远的记录
     *
     */
    private static boolean deleteOldest(final Context context) {
        // Sorts every row by loc_times ascending, then time ascending, and deletes the first one:
        // the least-used row, and among ties the least recently touched. For example, rows
        // (loc_times 1, time 500) and (1, 200) remove the second. The result is true only when
        // exactly one row is deleted.
        boolean success = false;
        int cellId = 0;
        final Cursor cursor = context.getContentResolver().query(
                LocationContract.contentUri,
                null,
                null,
                null,
                "loc_times" + " ASC, "
                        + "time" + " ASC");
        try {
            if(cursor.moveToNext()) {
                cellId = cursor.getInt(cursor.getColumnIndex("cell_id"));
            }
        } catch(final Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // When the cursor had no row, cellId stays 0 and the delete targets cell_id 0.
        success =(1 == context.getContentResolver().delete(LocationContract.contentUri, "cell_id" + "=?", new String[]{String.valueOf(cellId)}));

        return success;
    }



    /**
     * 保存一条或者更新一条
     */
    public static boolean saveLocation(final Context context, final CellLocationRecord record) {
        boolean saved = false;
        // The check below is strictly greater than, so trimming starts only above 30 rows: at 30
        // nothing is deleted and the insert makes 31; at 31 one row is deleted and one inserted,
        // so the table stays at 31.
        final int maxCount = 30;

        if (null != record) {
            // This branch changes the caller's record: loc_times is incremented from the caller's
            // value, not the stored one, and the whole toContentValues set overwrites the row.
            if (exists(context, record)) {
                // 如果已经存在,更新locTimes 和time 两个字段,返回
                record.setLocTimes(record.getLocTimes() + 1);
                record.setTime(System.currentTimeMillis());

                final int updated = context.getContentResolver().update(
                        LocationContract.contentUri,
                        record.toContentValues(),
                        "cell_id" + "=?",
                        new String[]{String.valueOf(record.getCellId())});

                // Counts as saved only when exactly one row was updated.
                saved = 1 == updated;
                return saved;
            }

            // 如果记录数目太大,则删除最旧的一条
            if (maxCount < count(context)) {
                // The delete result is ignored, and the insert below runs either way.
                deleteOldest(context);
            }

            // 如果不存在则插入新的
            if (null != record) {
                // Success is judged by insert returning a non-null row URI.
                final Uri insertUri = context.getContentResolver().insert(
                        LocationContract.contentUri,
                        record.toContentValues());

                saved = null != insertUri;
            }
        }

        return saved;
    }

    public static CellLocationRecord queryByCellId( Context context, int cellId) {
        CellLocationRecord record = null;
        // Returns null when no row matches. If a column read throws, the inner catch only prints
        // it and the partly filled record is still returned.
        Cursor cursor = context.getContentResolver().query(
                LocationContract.contentUri,
                null,
                "cell_id" + "=?",
                new String[]{String.valueOf(cellId)},
                null);
        try {
            if (cursor.moveToFirst()) {
                record = new CellLocationRecord();
                try {
                    record.setCellId(cursor.getInt(cursor.getColumnIndex("cell_id")));
                    record.setLatitude( cursor.getString(cursor.getColumnIndex("latitude")));
                    record.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    record.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));
                    record.setLocTimes(cursor.getLong(cursor.getColumnIndex("loc_times")));
                    record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return record;
    }
}
