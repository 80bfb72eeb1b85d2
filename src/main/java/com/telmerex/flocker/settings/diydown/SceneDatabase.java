/*
 * Reads and writes scene rows and comment rows through content providers, and keeps some per-scene
 * ini files in step with the database. Scene rows are queried with the fixed sceneColumns
 * projection, and the cursor getters read fields by position in that array, so the two must stay
 * aligned. At most one row is meant to carry scene_in_use=1: selectScene clears the flag before
 * setting it, and getSelectedSceneId reads the first flagged row. Scene 1 gets extra handling: it
 * is inserted from its bundled ini when selecting it updates no row, and changes to it notify
 * observers of the DIY save URI. Most failures are swallowed and turned into defaults such as 0,
 * null or an empty list.
 */
package com.telmerex.flocker.settings.diydown;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.resource.IniScene;
import com.brilezo.lock.resource.ResTaskManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.CommentColumns;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.lib.log.FileLogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SceneDatabase {

    /**
     * Projection used by querySceneById. The positional getters and exportSceneIni read by index
     * into it: index 1 is scene_id, 9 is scene_update_time, 11 is scene_channel and 24 is
     * scene_state. Inserting or reordering names shifts every one of those reads.
     */
    public static final String[] sceneColumns = new String[]{
            "_id", "scene_id", "scene_name_cn", "scene_name_en",
            "scene_icon_micro", "scene_icon_normal_url", "scene_icon_hd_url", "scene_type",
            "scene_fun_type", "scene_update_time", "scene_intro", "scene_channel",
            "scene_res_ver", "scene_size", "scene_author_name", "scene_author_id",
            "scene_down_count", "scene_update_count", "scene_fairy", "scene_key_value",
            "scene_version", "scene_label", "scene_category", "scene_get_time",
            "scene_state", "scene_progress_state", "scene_other", "scene_small_icon_name",
            "scene_big_icon_name", "scene_in_use", "scene_kernel_code"
    };

    /**
     * Marks one scene as in use and always returns sceneId unchanged, because any exception is
     * swallowed. The from argument only goes into debug logs.
     */
    public static int selectScene(final Context cxt, final int sceneId, final String from) {
        try {
            if (AppFeatures.debugLog) {
                Log.d("FL.Database", "SceneManager setSelectSceneId sceneId: " + sceneId
                        + ",from " + from);
            }
            final ContentValues inUseCancel = new ContentValues();
            inUseCancel.put("scene_in_use", 0);
            final ContentResolver resolver = cxt.getContentResolver();
            // Clears the flag on every row currently in use first, so that after the next update
            // only the chosen row is flagged.
            resolver.update(NewSceneContract.contentUri, inUseCancel, "scene_in_use=?", new String[]{"1"});
            final ContentValues inUse = new ContentValues();
            inUse.put("scene_in_use", 1);
            final int count = cxt.getContentResolver().update(NewSceneContract.contentUri, inUse, "scene_id=?", new String[]{String.valueOf(sceneId)});
            // count is 0 when no row has this scene_id. Only scene 1 is then recreated; other ids
            // stay unselected.
            if (count <= 0 && sceneId == 1) {
                // the built-in DIY scene is missing from the database: insert it from its ini
                final IniScene ini = IniScene.loadAssets(
                        "SceneData1/" + String.format(
                                "scene%1$s.ini", 1),
                        cxt);
                final ContentValues[] values = new ContentValues[1];
                values[0] = new ContentValues();
                values[0].put("scene_in_use", 1);
                // fillSceneValues puts its own scene_in_use from a provider lookup, which finds no
                // flagged row here because the flag was just cleared. The put after it sets the
                // value back to 1 before the insert.
                if (fillSceneValues(ini, values[0])) {
                    values[0].put("scene_in_use", 1);
                    resolver.bulkInsert(NewSceneContract.contentUri, values);
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("FL.Database", "insert diy scene when select from="
                                + from);
                    }
                }
            }
        } catch (Exception ex) {
            // ignore
        }
        return sceneId;
    }

    /**
     * Counts scenes whose Chinese name, label or author name contains text. It uses a COUNT(*)
     * projection so only one row comes back, and returns 0 when the query fails or yields no row.
     */
    public static int countSearchResults(final Context cxt, final String text) {

        Cursor cursor = null;
        try {
            final String where = "scene_name_cn LIKE ? OR scene_label LIKE ? OR scene_author_name LIKE ? ";
            // Wraps the text in % wildcards for a substring match; for example, "sea" becomes
            // "%sea%".
            final String likePattern = "%" + text + "%";
            cursor = cxt.getContentResolver().query(NewSceneContract.contentUri, new String[]{"COUNT(*) AS r_count"}, where,
                    new String[]{likePattern, likePattern, likePattern}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Reads column 1, which is scene_id in sceneColumns, from the cursor's current row, and
     * returns 0 if the read throws.
     */
    public static int getSceneId(final Cursor cursor) {
        int sceneid = 0;
        try {
            sceneid = cursor.getInt(1);
        } catch (Exception ignore) {
            // ignore
        }
        return sceneid;
    }

    /**
     * Returns an open cursor of scene_id values for rows whose scene_state is 2, or null on
     * failure. The caller must close it.
     */
    public static Cursor querySceneIdsInState(final Context context) {

        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String[] projection = {"scene_id"};
            final String selection = "scene_state=? ";
            final String[] selectionArgs = {"2"};
            cursor = resolver.query(NewSceneContract.contentUri, projection, selection, selectionArgs, null);
        } catch (Exception ignore) {
            // ignore
        }
        return cursor;
    }

    /**
     * Returns an open cursor over the sceneColumns of the row with this scene_id, or null if the
     * query throws. The caller positions and closes it.
     */
    public static Cursor querySceneById(final Context context, final int sceneId) {

        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String[] projection = sceneColumns;
            final String selection = "scene_id=?";
            final String[] selectionArgs = {String.valueOf(sceneId)};
            cursor = resolver.query(NewSceneContract.contentUri, projection, selection, selectionArgs, null);
        } catch (Exception ignore) {
            // ignore
        }
        return cursor;
    }

    /**
     * Formats a millisecond timestamp as zero-padded year-month-day in the default time zone,
     * building a new formatter on each call.
     */
    public static final String formatDate(final long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
    }

    /**
     * Maps each comment row of the scene to a map with commenter, content, time (long) and
     * commenter_prop (int) keys. isBrief limits the result to the three lowest _id rows by placing
     * an SQLite LIMIT clause in the sort-order string. Returns an empty list when no comments
     * match, and null when the query or a read throws.
     */
    public static List<Map<String, Object>> queryComments(final Context context, final int sceneId, boolean isBrief) {
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String[] projection = null;
            final String selection = "scene_id=? ";
            final String[] selectionArgs = {String.valueOf(sceneId)};
            String orderBy = null;
            if (isBrief) {
                orderBy = "_id ASC limit 0,3";
            }
            cursor = resolver.query(CommentColumns.contentUri, projection, selection, selectionArgs, orderBy);
            // A null cursor throws here and is caught, so that case also returns null.
            while (cursor.moveToNext()) {
                final String commenter = cursor.getString(cursor.getColumnIndex("commenter"));
                final String content = cursor.getString(cursor.getColumnIndex("content"));
                final long time = cursor.getLong(cursor.getColumnIndex("time"));
                final int prop = cursor.getInt(cursor.getColumnIndex("commenter_prop"));
                Map<String, Object> commentMap = new HashMap<String, Object>();
                commentMap.put("commenter", commenter);
                commentMap.put("content", content);
                commentMap.put("time", time);
                commentMap.put("commenter_prop", prop);
                comments.add(commentMap);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return comments;
    }

    /**
     * Uses the same mapping as queryComments but selects comments by share_code instead of scene
     * id. It applies the same three-row limit when isBrief is set and returns null on failure.
     */
    public static List<Map<String, Object>> queryCommentsByShareCode(final Context context, final String shareCode, boolean isBrief) {
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String[] projection = null;
            final String selection = "share_code=? ";
            final String[] selectionArgs = {String.valueOf(shareCode)};
            String orderBy = null;
            if (isBrief) {
                orderBy = "_id ASC limit 0,3";
            }
            cursor = resolver.query(CommentColumns.contentUri, projection, selection, selectionArgs, orderBy);
            while (cursor.moveToNext()) {
                final String commenter = cursor.getString(cursor.getColumnIndex("commenter"));
                final String content = cursor.getString(cursor.getColumnIndex("content"));
                final long time = cursor.getLong(cursor.getColumnIndex("time"));
                final int prop = cursor.getInt(cursor.getColumnIndex("commenter_prop"));
                Map<String, Object> commentMap = new HashMap<String, Object>();
                commentMap.put("commenter", commenter);
                commentMap.put("content", content);
                commentMap.put("time", time);
                commentMap.put("commenter_prop", prop);
                comments.add(commentMap);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return comments;
    }

    /**
     * Loads the scene's ini from the SceneData directory and stores acceptKernel. With kernel -1
     * the key is left unchanged, but the file is still saved. Save failures are ignored.
     */
    private static void writeAcceptKernel(int sceneId, int kernel) {
        final String filename = "/DockLock_Full/SceneData/" + ResTaskManager.sceneFileName(sceneId);
        IniScene ini = IniScene.loadFile(filename);
        if (kernel != -1) {
            ini.setValue("acceptKernel", String.valueOf(kernel));
        }
        try {
            ini.save();
        } catch (IOException io) {
            // ignore
        }
    }

    /**
     * Updates only scene_state; passing -1 for the progress state leaves scene_progress_state
     * untouched.
     */
    public static void setSceneState(final Context cxt, final int sceneId,
                              final int state) {
        updateSceneState(cxt, sceneId, state, -1);
    }

    /**
     * An argument set to -1 is left out of the update, so callers can change one column on its
     * own. Exceptions are swallowed.
     */
    public static void updateSceneState(final Context cxt, final int sceneId,
                                 final int state, final int progressState) {
        try {
            final ContentValues values = new ContentValues();
            if (state != -1) {
                values.put("scene_state", state);
            }
            if (progressState != -1) {
                values.put("scene_progress_state", progressState);
            }
            final ContentResolver resolver = cxt.getContentResolver();
            int count = resolver.update(NewSceneContract.contentUri, values, "scene_id=?",
                    new String[]{String.valueOf(sceneId)});
            // Observers of the DIY save URI are notified only when a row for scene 1 was updated
            // and its new state is 3.
            if (count > 0 && sceneId == 1 && state == 3) {
                resolver.notifyChange(SceneDiySaveColumns.contentUri, null);
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * Appends one key=value line; for example, key sceneId with value 7 adds "sceneId=7\n". val
     * goes through StringBuilder.append, so null prints as null.
     */
    private static void appendField(final StringBuilder value, final String key,
                                    final Object val) {
        value.append(key).append("=").append(val).append('\n');
    }

    /**
     * Copies an ini's scene fields into values under the database column names. Returns false when
     * ini is null, when sceneId is missing or not an integer, or when a later put or lookup
     * throws; in that last case values may hold only some of the fields. scene_in_use is derived
     * by querying the provider for the selected scene, and scene_diy_built_in is 1 only for scene
     * 1.
     */
    public static boolean fillSceneValues(IniScene ini, ContentValues values) {
        if (ini != null) {
            final int sceneId;
            try {
                sceneId = Integer.parseInt(ini.getValue("sceneId"));
            } catch (Exception ignore) {
                return false;
            }
            try {
                values.put("scene_id", sceneId);
                values.put("scene_name_cn", ini.getValue("sceneZName"));
                values.put("scene_name_en", ini.getValue("sceneEName"));
                values.put("scene_author_id", ini.getValue("authorId"));
                values.put("scene_author_name", ini.getValue("authorName"));
                values.put("scene_small_icon_name", ini.getValue("microiconName"));
                values.put("scene_big_icon_name", ini.getValue("iconName"));
                values.put("scene_fun_type", ini.getValue("funcType"));
                values.put("scene_down_count", ini.getValue("newCount"));
                values.put("scene_update_count", ini.getValue("updateCount"));
                values.put("scene_kernel_code", ini.getValue("acceptKernel"));
                values.put("scene_res_ver", ini.getValue("severResVersion"));
                values.put("scene_size", ini.getValue("sceneTotalSize"));
                values.put("scene_update_time", ini.getValue("updateTime"));
                values.put("scene_type", ini.getValue("sceneType"));
                values.put("scene_intro", ini.getValue("intro"));
                values.put("scene_channel", ini.getValue("channel"));
                // Stored as a boolean that is true only when hasFairy is exactly "1".
                values.put("scene_fairy", "1".equals(ini.getValue("hasFairy")));
                final int selectedId = getSelectedSceneId(FLockerApp.appContext);
                values.put("scene_in_use", selectedId == sceneId ? 1 : 0);
                values.put("scene_state", ini.getValue("sceneState"));
                values.put("scene_progress_state", ini.getValue("processState"));
                values.put("scene_diy_built_in", 1 == sceneId ? 1 : 0);
                return true;
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the scene_state of the given scene, or 0 when the row is missing or the query
     * failed.
     */
    public static int getSceneStateById(Context cxt, int sceneId) {
        Cursor cursor = querySceneById(cxt, sceneId);
        int state = cursor != null && cursor.moveToFirst() ? getSceneState(cursor) : 0;
        if (cursor != null) {
            cursor.close();
        }
        return state;
    }

    /**
     * Reads column 9, scene_update_time, from the current row, and returns 0 if the read throws.
     */
    public static final long getSceneUpdateTime(final Cursor cursor) {
        long millis = 0;
        try {
            millis = cursor.getLong(9);
        } catch (Exception ignore) {
            // ignore
        }
        return millis;
    }

    /**
     * Collects the ids of scenes with state 0 and progress state 0 that were fetched before the
     * cutoff, joined by commas; ids 5 and 9 give "5,9". Returns null when none match or the query
     * fails.
     */
    public static String getStaleSceneIds(final Context context) {

        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String[] projection = {"scene_id"};
            final String selection = "scene_state=? AND scene_progress_state=? AND scene_get_time<? ";
            // scenes fetched more than one day ago
            final long expiredTimeMillis = System.currentTimeMillis() - 86400000L;
            final String[] selectionArgs = {"0",
                    "0",
                    String.valueOf(expiredTimeMillis)};
            cursor = resolver.query(NewSceneContract.contentUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                // The builder is created on the first row, so commas go only between ids and an
                // empty result stays null.
                StringBuilder sb = null;
                while (cursor.moveToNext()) {
                    if (sb == null) {
                        sb = new StringBuilder();
                    } else {
                        sb.append(",");
                    }
                    sb.append(cursor.getInt(0));
                }
                if (sb != null) {
                    return sb.toString();
                }
            }
        } catch (Exception ignore) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Updates only scene_progress_state, passing -1 so that scene_state is left as it is.
     */
    public static void setSceneProgressState(final Context cxt,
                                             final int sceneId, final int state) {
        updateSceneState(cxt, sceneId, -1, state);
    }


    /**
     * Selects the scene, then notifies DIY save observers when the id is 324 or 1. The
     * notification goes through the application context, not the context passed in.
     */
    public static void selectSceneAndNotify(Context context,
                                      final int sceneId, final String from) {
        SceneDatabase.selectScene(context, sceneId, from);
        if ((sceneId == 324)
                || sceneId == 1) {
            FLockerApp.appContext.getContentResolver().notifyChange(SceneDiySaveColumns.contentUri, null);
        }
    }

    /**
     * Returns the scene_id of the first row flagged in use.
     */
    public static int getSelectedSceneId(final Context cxt) {
        Cursor cursor = null;
        try {
            final String selection = "scene_in_use=?";
            cursor = cxt.getContentResolver().query(NewSceneContract.contentUri,
                    new String[]{"scene_id"}, selection,
                    new String[]{"1"}, null);
            // A null cursor throws here, and the catch logs it before the default below is
            // returned.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
            Log.w("FL.Database", "getSelectSceneId failed: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (AppFeatures.debugLog) {
            Log.d("FL.Database", "getSelectSceneId from RmsSet: ");
        }
        // default scene when none is marked in use
        return 324;
    }

    /**
     * Reads column 24, scene_state, from the current row, and returns 0 if the read throws.
     */
    public static int getSceneState(Cursor cursor) {
        int sceneId = 0;
        try {
            sceneId = cursor.getInt(24);
        } catch (Exception ignore) {
        }
        return sceneId;
    }

    /**
     * Stores the kernel code in the database and mirrors it into the scene's ini. With accept -1
     * the provider update carries no values, and the ini is saved without changing acceptKernel.
     */
    public static final void setSceneKernelCode(final Context cxt, final int sceneId,
                                         final int accept) {
        try {
            final ContentValues values = new ContentValues();
            if (accept != -1) {
                values.put("scene_kernel_code", accept);
            }
            cxt.getContentResolver().update(NewSceneContract.contentUri, values, "scene_id=?",
                    new String[]{String.valueOf(sceneId)});
        } catch (Exception ignore) {
        } finally {
            // Runs in finally, so the ini is written even when the provider update throws.
            writeAcceptKernel(sceneId, accept);
        }
    }

    /**
     * Serializes the scene row into key=value lines using the ini keys that fillSceneValues reads.
     * Returns the bytes in the platform default charset, or null when no row matches. State and
     * progress are written as 0, sceneLocked as 0 and sceneReady as 1, instead of being taken from
     * the row.
     */
    public static byte[] exportSceneIni(Context cxt, int sceneId) {
        byte[] result = null;
        Cursor cursor = null;
        try {
            cursor = querySceneById(cxt, sceneId);
            if (cursor.moveToFirst()) {
                StringBuilder value = new StringBuilder();
                appendField(value, "sceneId", sceneId);
                appendField(value, "sceneZName", cursor.getString(2));
                appendField(value, "sceneEName", cursor.getString(3));
                appendField(value, "authorId", cursor.getInt(15));
                appendField(value, "authorName", cursor.getString(14));
                appendField(value, "newCount", cursor.getInt(16));
                appendField(value, "updateCount", cursor.getInt(17));
                appendField(value, "updateTime", cursor.getLong(9));
                appendField(value, "intro", cursor.getString(10));
                appendField(value, "channel", cursor.getInt(11));
                appendField(value, "hasFairy", cursor.getInt(18));
                appendField(value, "sceneTotalSize", cursor.getInt(13));
                appendField(value, "microiconName", cursor.getString(27));
                appendField(value, "iconName", cursor.getString(28));
                appendField(value, "microiconUrl", cursor.getString(4));
                appendField(value, "iconHd", cursor.getString(6));
                appendField(value, "iconDownURL", cursor.getString(5));
                appendField(value, "funcType", cursor.getInt(8));
                appendField(value, "sceneType", cursor.getInt(7));
                appendField(value, "sceneGetTime", cursor.getLong(23));
                appendField(value, "sceneState", "0");
                appendField(value, "processState", "0");
                appendField(value, "sceneLocked", 0);
                appendField(value, "sceneReady", 1);
                appendField(value, "severResVersion", cursor.getInt(12));
                result = value.toString().getBytes();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns scene_channel (column 11) for the scene, or 0 when the row is missing or the read
     * throws.
     */
    public static int getSceneChannel(Context cxt, final int sceneId) {
        Cursor cursor = null;
        try {
            cursor = querySceneById(cxt, sceneId);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            } else {
                return cursor.getInt(11);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Lists the ids of scenes whose state is anything but 1 and whose progress state is 0. Returns
     * an empty list when nothing matches or the query fails.
     */
    public static ArrayList<Integer> getPendingSceneIds(final Context context) {

        Cursor cursor = null;
        ArrayList<Integer> serverSceneIds = new ArrayList<Integer>();
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String[] projection = {"scene_id"};
            final String selection = "scene_state<>? AND scene_progress_state=? ";
            final String[] selectionArgs = {"1", "0"};
            cursor = resolver.query(NewSceneContract.contentUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    serverSceneIds.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serverSceneIds;
    }

    /**
     * Writes the channel to the database and, only if a row was updated, to the scene's ini under
     * the storage path. No exception propagates from here.
     */
    public static void setSceneChannel(Context cxt, int sceneId, int channel) {
        try {
            final ContentValues values = new ContentValues();
            values.put("scene_channel", channel);
            final int count = cxt.getContentResolver().update(NewSceneContract.contentUri, values, "scene_id=?",
                    new String[]{String.valueOf(sceneId)});
            if (count > 0) {
                IniScene ini = IniScene.loadFile(
                        GlobalParam.getStoragePath()
                        + "/DockLock_Full/SceneData/" + String.format("scene%1$s.ini", sceneId));
                if (ini != null) {
                    ini.setValue("channel", String.valueOf(channel));
                }
                try {
                    ini.save();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * True when the row's scene_get_time is more than one day old. It reads the cursor's current
     * row, so the caller must already have moved onto a row. A null or empty cursor, or any read
     * failure, counts as expired.
     */
    public static boolean isSceneExpired(final Cursor cursor) {
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    final int colGetTime = cursor.getColumnIndex("scene_get_time");
                    final long getTime = cursor.getLong(colGetTime);
                    final long intervalTime = System.currentTimeMillis() - getTime;
                    // expired after one day
                    return intervalTime > 86400000L;
                }
            } catch (Exception ignore) {
                // ignore
            }
        }
        return true;
    }

}
