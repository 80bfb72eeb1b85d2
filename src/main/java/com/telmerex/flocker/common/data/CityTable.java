/*
 * Looks up city rows in the city content provider and copies each row's columns into a
 * LauncherItem, using that class's generic setters to hold the city fields. Both queries hand each
 * row to fillCityItem and close their cursor in a finally block. Errors are swallowed: the
 * exact-name lookup then returns an empty item, and the prefix search returns null.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.CityContract;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;

public final class CityTable {

    /**
     * Reads only the first row whose name equals cityName. If nothing matches, or the query
     * throws, the caller gets the new item with no fields set, never null.
     */
    public static LauncherItem queryCityByName(Context context, String cityName) {
        Cursor cursor = null;
        LauncherItem item = new LauncherItem();
        try {
            cursor = context.getContentResolver()
                    .query(CityContract.contentUri, null, "name = ?", new String[] {
                        cityName
                    }, null);
            if(cursor.moveToFirst()){
                fillCityItem(item, cursor);
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Columns map onto unrelated setters: code to type, parent_code to order, the three pinyin
     * columns to the URL fields and province to iconUrl. An exception, such as a missing column,
     * is logged and leaves the item partly filled.
     */
    private static void fillCityItem(LauncherItem item, Cursor cursor) {
        try {
            item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            item.setType(cursor.getInt(cursor.getColumnIndex("code")));
            item.setOrder(cursor.getInt(cursor.getColumnIndex("parent_code")));
            item.setImageUrl(cursor.getString(cursor.getColumnIndex("quan_pinyin")));
            item.setTargetUrl(cursor.getString(cursor.getColumnIndex("title_pinyin")));
            item.setUrl(cursor.getString(cursor.getColumnIndex("quan_pinyin_num")));
            item.setIconUrl(cursor.getString(cursor.getColumnIndex("province")));
            item.setState(cursor.getInt(cursor.getColumnIndex("level")));
        } catch (Exception e) {
            FileLogger.error("FL.Database", "setCityItem failed: ", e);
        }
    }

    // Returns null if the query fails.
    public static ArrayList<LauncherItem> queryCitiesLike(Context context, String name) {
        // The trailing % turns LIKE into a prefix match, so "Bei" becomes "Bei%". Any % or _
        // already in name also act as wildcards.
        name = name + "%";
        Cursor cursor = null;
        try {
            // One pattern is tested against both baidu_name and name, so a row that matches either
            // column appears once.
            cursor = context.getContentResolver().query(CityContract.contentUri, null,
                    "baidu_name LIKE ? OR name LIKE ? ", new String[] {
                            name, name
                    }, null);
            ArrayList<LauncherItem> list = new ArrayList<LauncherItem>();

            while(cursor.moveToNext()) {
                LauncherItem item = new LauncherItem();
                fillCityItem(item, cursor);
                list.add(item);
            }
            return list;
        } catch(Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }
}
