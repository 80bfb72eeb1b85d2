/*
 * Queries saying rows in the saying content provider by type and num. Within a type, num orders
 * the rows: queryMinNum and queryFirstWord both look for the lowest value, and countByTypeAndNum
 * counts the rows that share one type and num. queryFirstWord also sends an empty update to the
 * row it returns.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telmerex.flocker.common.provider.SayingContract;
import com.telmerex.lib.log.FileLogger;

public final class WordTable {

    /**
     * Returns 0 when the provider gives no cursor or reading the MIN(num) column fails.
     */
    public static int queryMinNum(final Context context, int type) {
        int num = 0;
        Cursor c = context.getContentResolver().query(
                SayingContract.contentUri, new String[] {
                    "MIN(num)"
                },
                "type=?", new String[] {
                        String.valueOf(type)
                }, null);
        if (null != c) {
            try {
                c.moveToFirst();
                num = c.getInt(0);
            } catch (Exception e) {
            } finally {
                c.close();
            }
        }
        return num;
    }

    /**
     * Reads the single COUNT(*) row from column 0. A null or unreadable cursor gives 0.
     */
    public static int countByTypeAndNum(final Context context, final int type, final int num) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(SayingContract.contentUri,
                new String[] { "COUNT(*) AS r_count"},
                "type=? AND num=?",
                new String[] { String.valueOf(type), String.valueOf(num)}, null);
        if (null != cursor) {
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    // Reads the word with the lowest num of the given type and notifies the provider about it.
    public static ItemState queryFirstWord(final Context context, int type) {
        Cursor cursor = context.getContentResolver().query(
                SayingContract.contentUri, null,
                "type=?", new String[] {
                    String.valueOf(type)
                },
                "num ASC LIMIT 1");
        if (null != cursor) {
            try {
                // With no matching row the reads throw a cursor error. That error is not a
                // NumberFormatException, so it reaches the outer catch and the method returns
                // null.
                cursor.moveToFirst();
                ItemState item = new ItemState();
                try {
                    // ItemState's fields hold other data here: kind is the row _id, label the
                    // word, count the type and status the num.
                    item.setKind(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setLabel(cursor.getString(cursor.getColumnIndex("word")));
                    item.setCount(cursor.getInt(cursor.getColumnIndex("type")));
                    item.setStatus(cursor.getInt(cursor.getColumnIndex("num")));
                } catch (NumberFormatException e) {
                    FileLogger.error("FL.Database", "setResItem failed: ", e);
                }
                // The row Uri is built from the _id stored in kind. The update carries no values,
                // so its effect is left to the provider, and it runs before the cursor is closed.
                Uri uri = ContentUris.withAppendedId(SayingContract.contentUri, item.getKind());
                context.getContentResolver().update(uri, null, null, null);
                return item;
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
