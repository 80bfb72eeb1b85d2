/*
 * Stores scenery entries in the scenery content provider, each keyed by an sdurlkey string and
 * carrying a JSON payload and an isselect flag. Lookups and deletes match a key either exactly or
 * by its file-name suffix through an escaped LIKE pattern. addSceneries works as an upsert: it
 * tries updateScenery first and inserts only when that did not change exactly one row. The count
 * and list helpers share a status code that chooses between all, unselected or selected rows.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.ScenerV2Columns;
import com.brilezo.lock.object.json.TabSceneryBean;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

public final class SceneryTable {


    public static int countAll(final Context context) {
        return countByStatus(context, 0);
    }

    // status 0: all rows, 1: unselected rows, 2: selected rows
    private static int countByStatus(final Context context, final int status) {
        int count = 0;
        // Status 1 filters on isselect=0, status 2 on isselect=1, and status 0 sends no selection.
        // The COUNT(*) projection returns one row with the count in column 0.
        Cursor cursor = context.getContentResolver()
                .query(ScenerV2Columns.contentUri,
                        new String[] { "COUNT(*) AS r_count"},
                        status == 0 ? null : "isselect=?",
                        status == 0 ? null : new String[] { String.valueOf(status == 1 ? 0 : 1) },
                        null);
        if (null != cursor) {
            try {
                // On an empty cursor getInt throws, and the swallowed exception falls through to
                // return 0. A null cursor also gives 0.
                cursor.moveToFirst();
                return cursor.getInt(0);
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Only an isselect value of exactly 1 reads as selected. A failed column read is logged and
     * leaves the bean partly filled.
     */
    private static void fillSceneryBean(TabSceneryBean tab, Cursor cursor) {
        try {
            tab.setSdurlkey(cursor.getString(cursor.getColumnIndex("sdurlkey")));
            tab.setJson(cursor.getString(cursor.getColumnIndex("json")));
            tab.setSelect(cursor.getInt(cursor.getColumnIndex("isselect")) == 1);

        } catch (Exception e) {
            FileLogger.error("FL.Database",
                    "setSceneryItem failed: ", e);
        }
    }

    /**
     * A null bean returns false before the provider is called. Otherwise true means insert
     * returned a row Uri.
     */
    public static boolean insertScenery(Context context, TabSceneryBean tab) {
        if (tab == null) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("ScapeDiyController", "===>> copyDefDiySave tab = null ");
            }
            return false;
        }
        return context.getContentResolver().insert(ScenerV2Columns.contentUri,
                tab.populateContentValues()) != null;
    }

    // An empty key deletes all sceneries.
    public static boolean deleteSceneries(Context context, String itemkey) {
        if (TextUtils.isEmpty(itemkey)) {
            context.getContentResolver().delete(ScenerV2Columns.contentUri,
                    null, null);
        } else {
            // Builds a suffix pattern from the name FileUtils.getFileName returns. If that name is
            // "pic_1.jpg", the pattern is "%pic\_1.jpg", which deletes every row whose key ends in
            // that name as well as an exact match.
            String format_key = "%" + escapeLike(FileUtils.getFileName(itemkey));
            context.getContentResolver().delete(
                    ScenerV2Columns.contentUri,
                    "sdurlkey=? OR sdurlkey LIKE ? ESCAPE '\\'",
                    new String[] {
                            itemkey, format_key
                    });
        }
        // Returns true whatever number of rows was deleted.
        return true;
    }

    /**
     * Backslashes are doubled first, so the escapes added next for % and _ are not doubled again.
     * For example, "50%_a" becomes "50\%\_a", which the ESCAPE '\' clauses then treat as literal
     * characters.
     */
    private static String escapeLike(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * isselect is always written, but json only when scenejson is non-null. The result is true
     * only when exactly one row matched sdurlkey. With several matches every one is updated, yet
     * false is returned.
     */
    public static boolean updateScenery(Context context, String sdurlkey, String scenejson, boolean selected) {
        ContentValues cv = new ContentValues();
        if (scenejson != null) {
            cv.put("json", scenejson);
        }
        cv.put("isselect", selected ? 1 : 0);
        return 1 != context.getContentResolver().update(ScenerV2Columns.contentUri, cv,
                "sdurlkey=?", new String[] {
                    sdurlkey
                }) ? false : true;
    }

    /**
     * Returns false for a null or empty list, or when any update or insert throws. Items before
     * the failing one stay written.
     */
    public static boolean addSceneries(final Context context, final List<TabSceneryBean> sceneries) {
        if (sceneries == null || sceneries.size() == 0) {
            if (AppFeatures.debugLog) {
                FileLogger.error("FL.CSceneryTable", "addScenery list == null or 0 ");
            }
            return false;
        }

        try {
            for (TabSceneryBean item : sceneries) {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.CSceneryTable",
                            "===>> CSceneryTable addScenery  itemkey: " + item.getSdurlkey());
                    FileLogger.debug("FL.CSceneryTable",
                            "===>> CSceneryTable addScenery itemjson: " + item.getJson());
                    FileLogger.debug("FL.CSceneryTable", "");
                }
                // Insert only complete items that do not exist yet.
                if (!TextUtils.isEmpty(item.getSdurlkey()) &&
                        !TextUtils.isEmpty(item.getJson()) &&
                        !updateScenery(context,
                                item.getSdurlkey(), item.getJson(), item.isSelect())) {
                    // The insert result is not checked, so a failed insert still counts toward a
                    // true result.
                    insertScenery(context, item);
                }
            }
        } catch (Exception ex) {

            return false;
        }
        return true;
    }

    /**
     * Matches the exact key or any key that ends in the same file name, and returns the first row
     * the provider gives. Null is returned when nothing matches or anything throws, including a
     * null cursor or a null key.
     */
    public static TabSceneryBean querySceneryByKey(final Context context, final String itemkey) {
        Cursor cursor = null;
        try {
            String format_key = "%" + escapeLike(FileUtils.getFileName(itemkey));
            cursor = context.getContentResolver().query(ScenerV2Columns.contentUri,
                    null,
                    "( sdurlkey=? OR sdurlkey LIKE ? ESCAPE '\\' )"
                    ,
                    new String[] {
                            itemkey, format_key
                    }, null);
            if (cursor.moveToFirst()) {
                TabSceneryBean tab = new TabSceneryBean();
                fillSceneryBean(tab, cursor);
                return tab;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;
    }

    public static ArrayList<TabSceneryBean> listAll(final Context context) {
        return listByStatus(context, 0);
    }

    // status 0: all rows, 1: unselected rows, 2: selected rows
    private static ArrayList<TabSceneryBean> listByStatus(final Context context, final int status) {
        // Stays null when the provider returns no cursor, otherwise it is a possibly empty list.
        // This method has no catch, so query exceptions reach the caller.
        ArrayList<TabSceneryBean> list = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(ScenerV2Columns.contentUri, null,
                            status == 0 ? null : "isselect=?",
                            status == 0 ? null : new String[] { String.valueOf(status == 1 ? 0 : 1) },
                            "_id DESC");
            if (cursor != null) {
                list = new ArrayList<TabSceneryBean>();
                while (cursor.moveToNext()) {
                    TabSceneryBean tab = new TabSceneryBean();
                    fillSceneryBean(tab, cursor);
                    list.add(tab);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    public static ArrayList<TabSceneryBean> listSelected(final Context context) {
        return listByStatus(context, 2);
    }

    public static TabSceneryBean queryLatest(final Context context) {
        TabSceneryBean tab = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(ScenerV2Columns.contentUri, null, null, null,
                            "_id DESC limit 1");
            if (cursor.moveToFirst()) {
                tab = new TabSceneryBean();
                fillSceneryBean(tab, cursor);
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return tab;
    }

    public static int countSelected(final Context context) {
        return countByStatus(context, 2);
    }
}
