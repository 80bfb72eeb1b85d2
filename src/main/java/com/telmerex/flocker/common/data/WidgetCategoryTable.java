/*
 * Reads and writes widget category rows in the DIY category content provider, each holding a name,
 * category_code, widget_type and sort value. Every method is static synchronized on the class and
 * prints caught exceptions instead of throwing them, falling back to null, the list read so far,
 * or false.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.DiyCategoryContract;
import com.telmerex.locker.api.dtd.diy.WidgetCategoryData;

import java.util.ArrayList;
import java.util.List;

public final class WidgetCategoryTable {

    /**
     * Walks every row with this code and keeps the name from the last one, so duplicate codes
     * resolve to the final row returned. The result is null when nothing matches or the query
     * fails.
     */
    public static synchronized String queryCategoryName(final Context context, final String categoryCode) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(DiyCategoryContract.contentUri,
                            new String[] { "name"},
                            "category_code =? ",
                            new String[] { categoryCode }, null);
            while (cursor.moveToNext()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    public static synchronized List<String> listCategoryCodes(Context context, int widgetType) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(DiyCategoryContract.contentUri, null, "widget_type =? ",
                            new String[] { String.valueOf(widgetType) }, "sort ASC");
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("category_code")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static synchronized boolean insertCategories(final Context context,
            final List<WidgetCategoryData> categories) {
        boolean succeed = false;
        try {
            // One ContentValues per category, in list order, all sent in a single bulkInsert. A
            // null list throws inside the try and yields false.
            ContentValues[] cvs = new ContentValues[categories.size()];
            int i = 0;
            for (WidgetCategoryData item : categories) {
                final ContentValues values = new ContentValues(4);
                values.put("name", item.getName());
                values.put("category_code", item.getCode());
                values.put("widget_type", item.getWidgetType());
                values.put("sort", item.getSort());
                cvs[i++] = values;
            }
            int count = context.getContentResolver()
                    .bulkInsert(DiyCategoryContract.contentUri, cvs);
            // Success only requires the provider to report at least one inserted row, not all of
            // them.
            succeed = count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeed;
    }
}
