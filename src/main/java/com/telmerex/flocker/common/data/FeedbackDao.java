/*
 * Reads and writes feedback messages through FeedbackContract.contentUri, copying each row into a
 * FeedbackRecord with fillFromCursor. The three queries return replied messages (reply_status 2),
 * one message looked up by msg_id appended to the URI, or all messages; the list queries give the
 * highest msg_id first. saveAll upserts each record: it updates the item URI with msg_id stripped
 * from the values, and inserts the full values when no row changed.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telmerex.flocker.common.provider.FeedbackContract;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈记录的操作
 *
 */
public final class FeedbackDao {

    /**
     * Reads the cursor's current row. If a read throws, the error is logged and the remaining
     * fields stay at their defaults, but callers still add the record.
     */
    private static void fillFromCursor(final FeedbackRecord record, final Cursor cursor) {
        try {
            record.setMsgId(cursor.getLong(cursor.getColumnIndex("msg_id")));
            record.setFeedbackContent(cursor.getString(cursor.getColumnIndex("feedback_content")));
            record.setFeedbackTime(cursor.getLong(cursor.getColumnIndex("feedback_time")));
            record.setReplyContent(cursor.getString(cursor.getColumnIndex("reply_content")));
            record.setReplyTime(cursor.getLong(cursor.getColumnIndex("reply_time")));
            record.setReplyStatus(cursor.getInt(cursor.getColumnIndex("reply_status")));
        } catch(final Exception e) {
            FileLogger.error("FL.Database", "setFeedbackItem exception: ", e);
        }
    }

    /**
     * Returns an empty list when nothing matches, and null when the cursor is null or the query or
     * loop throws.
     */
    public static List<FeedbackRecord> queryReplied(final Context con) {//reply_status = 2

        Cursor cursor = null;
        List<FeedbackRecord> records = null;

        final Uri uri = FeedbackContract.contentUri;

        try {
            // The reply status is passed as the string argument "2" rather than an integer.
            cursor = con.getContentResolver().query(
                    uri,
                    null,
                    "reply_status" + "=?",
                    new String[]{"2"},
                    "msg_id" + " DESC");

            if (null != cursor) {
                records = new ArrayList<FeedbackRecord>();
                while(cursor.moveToNext()) {
                    final FeedbackRecord item = new FeedbackRecord();
                    fillFromCursor(item, cursor);
                    records.add(item);
                }
            }

        } catch(final Exception e) {
            return null;
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * The provider resolves the row from msgId appended to the URI. A null cursor throws at
     * moveToFirst, and that is caught like any other failure, so the result is null.
     */
    public static FeedbackRecord queryById(final Context con, final long msgId) {
        Cursor cursor = null;
        FeedbackRecord item = null;

        final Uri uri = FeedbackContract.contentUri;

        try {
            final Uri contentUri = ContentUris.withAppendedId(uri, msgId);
            cursor = con.getContentResolver().query(
                    contentUri,
                    null,
                    null,
                    null,
                    "msg_id" + " DESC");
            if(cursor.moveToFirst()) {
                item = new FeedbackRecord();
                fillFromCursor(item, cursor);
            }
        } catch(final Exception e) {

        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Same shape as queryReplied without a filter: empty list for no rows, null for a null cursor
     * or an exception.
     */
    public static List<FeedbackRecord> queryAll(final Context con) {
        Cursor cursor = null;
        List<FeedbackRecord> records = null;

        final Uri uri = FeedbackContract.contentUri;

        try {
            cursor = con.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    "msg_id" + " DESC");

            if (null != cursor) {
                records = new ArrayList<FeedbackRecord>();
                while(cursor.moveToNext()) {
                    final FeedbackRecord item = new FeedbackRecord();
                    fillFromCursor(item, cursor);
                    records.add(item);
                }
            }

        } catch(final Exception e) {
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return records;
    }

    public static boolean saveAll(final Context con, final List<FeedbackRecord> records) {
        boolean success = false;

        // An empty list returns false; records must not be null, since size() is called before the
        // try.
        if (0 == records.size()) {
            return false;
        }

        try {
            for(final FeedbackRecord item : records) {
                boolean isUpdated = false;

                if (null != item) {
                    final ContentValues value = item.toContentValues();
                    // msg_id is removed because the id is already in the URI, so the update never
                    // rewrites the key.
                    value.remove("msg_id");

                    // Any positive row count counts as updated.
                    if (0 < con.getContentResolver().update(
                            ContentUris.withAppendedId(
                                    FeedbackContract.contentUri,
                                    item.getMsgId()),
                            value,
                            null,
                            null)) {
                        isUpdated = true;
                    }
                }

                // 未能更新时插入新记录
                if (false == isUpdated) {
                    if (null != item) {
                        // The insert uses the full values including msg_id, so the new row keeps
                        // the server id.
                        con.getContentResolver().insert(
                                FeedbackContract.contentUri,
                                item.toContentValues());
                    }
                }
            }

            // True once the loop finishes, because insert results are not checked. An exception
            // returns false, but items written before it stay in the table.
            success = true;

        } catch(final Exception e) {
            return false;
        }
        return success;
    }
}
