/*
 * Static helpers that insert, delete and query AdInfo rows in the provider at
 * AdContract.contentUri, matching rows by their position column. Errors become return values:
 * false from insertAll and null from queryByPosition.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.AdContract;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

public final class AdStore {
    public static final boolean insertAll(Context context, List<AdInfo> list) {
        // An empty list returns false without touching the provider; a null list throws from
        // size().
        if (list.size() == 0) {
            return false;
        }
        boolean result = false;
        try {
            // Null entries are skipped; an exception in any insert stops the loop and returns
            // false, leaving earlier rows inserted.
            for (AdInfo event : list) {
                if (event != null) {
                    context.getContentResolver().insert(AdContract.contentUri, event.toContentValues());
                }
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static final boolean deleteByPosition(Context context, int position) {
        context.getContentResolver().delete(AdContract.contentUri, "position=?",
                new String[]{String.valueOf(position)});
        // Returns true whatever the number of deleted rows, which is discarded.
        return true;
    }

    public static final List<AdInfo> queryByPosition(Context context, int position) {
        List<AdInfo> resultList = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AdContract.contentUri,
                    null, "position=?",
                    new String[]{String.valueOf(position)}, null);
            resultList = new ArrayList<AdInfo>();
            // A null cursor throws here and is handled like any query failure, returning null; no
            // matching rows gives an empty list.
            while (cursor.moveToNext()) {
                AdInfo record = new AdInfo();
                try {
                    record.setAdId(cursor.getLong(cursor.getColumnIndex("ad_id")));
                    record.setAdName(cursor.getString(cursor.getColumnIndex("ad_name")));
                    record.setImageSdUrl(cursor.getString(cursor.getColumnIndex("image_sdurl")));
                    record.setImageNetUrl(cursor.getString(cursor.getColumnIndex("image_neturl")));
                    record.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                    record.setActionParams(cursor.getString(cursor.getColumnIndex("action_params")));
                    record.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                    record.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultList.add(record);
            }
        } catch (Exception e) {
            FileLogger.error(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }
}
