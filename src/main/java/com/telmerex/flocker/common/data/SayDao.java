/*
 * Picks say items from the NewSayContract provider by scene code, or by subject and scene, and
 * records each pick by raising the stored use count. Both lookups fill a SayItem through
 * readSayFromCursor and then, when a row is found, write the whole item back with say_use_times
 * increased by one. hasSayContent checks whether a subject and scene pair has non-empty text, and
 * deleteOldSays prunes a scene's rows by say_time. Errors are printed or swallowed and surface as
 * null or false.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.NewSayContract;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

public final class SayDao {
	
    /**
     * The sort-order string random() limit 1, when the provider places it into the ORDER BY
     * clause, makes SQLite shuffle the matching rows and keep one. Repeated calls can therefore
     * return different items for the same scene.
     */
    public static SayItem getSayBySceneCode(Context context, int sceneCode) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NewSayContract.contentUri, 
                    null, "say_scene_code=? ", new String[] { String.valueOf(sceneCode) },
                    "random() limit 1");

            if (null != cursor && cursor.moveToFirst()) {
                SayItem information = new SayItem();
                readSayFromCursor(information, cursor);

                // The increment runs before the return, so the returned item already carries the
                // new count. A failed increment is ignored and does not stop the return.
                incrementUseTimesById(context, information);

                return information;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * subject is a comma-separated list of subject ids, and one of them is queried. Example:
     * "12,34,56" gives three ids and an index from PackageUtils.randomInt(3), while "12" alone
     * always uses index 0 without calling randomInt. A null subject throws before the try.
     */
    public static SayItem getSayBySubjectAndScene(Context context, String subject, int sceneCode) {
        String[] idsArray = subject.split(",");
        int key = idsArray.length == 1 ? 0 : PackageUtils.randomInt(idsArray.length);
        String[] args = { idsArray[key], String.valueOf(sceneCode) };
        if (AppFeatures.debugLog) {
            FileLogger.debug("dev", "获取图片吐槽，查询ids:" + subject + ",value:" + idsArray[key]);
        }
        Cursor cursor = null;
        try {
            // No sort order is given, so the provider's first match for this subject and scene is
            // used.
            cursor = context.getContentResolver().query(NewSayContract.contentUri, 
                    null, "say_subject_id=? AND say_scene_code=?", args, null);

            if (null != cursor && cursor.moveToFirst()) {
                SayItem information = new SayItem();
                readSayFromCursor(information, cursor);
                incrementUseTimesBySubject(context, information);

                return information;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Columns are read in a fixed order. An exception is printed and leaves the later fields
     * unset, so the caller can receive a partly filled item.
     */
    private static void readSayFromCursor(SayItem bean, Cursor cursor) {
        try {
            bean.setSceneCode(cursor.getInt(cursor
                    .getColumnIndex("say_scene_code")));
            bean.setSubjectId(cursor.getInt(cursor
                    .getColumnIndex("say_subject_id")));
            bean.setType(cursor.getInt(cursor
                    .getColumnIndex("say_type")));
            bean.setUseTimes(cursor.getInt(cursor
                    .getColumnIndex("say_use_times")));
            bean.setAction(cursor.getString(cursor
                    .getColumnIndex("say_action")));
            bean.setTitle(cursor.getString(cursor
                    .getColumnIndex("say_title")));
            bean.setContent(cursor.getString(cursor
                    .getColumnIndex("say_content")));
            bean.setThumb(cursor.getString(cursor
                    .getColumnIndex("say_thumb")));
            bean.setSayId(cursor.getInt(cursor
                    .getColumnIndex("_id")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true only when the first matching row has non-empty say_content; no match or a
     * failure gives false. The long subject is compared as its decimal string.
     */
    public static boolean hasSayContent(Context context, int sceneCode, long subject) {
        boolean empty = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    NewSayContract.contentUri, null,
                    "say_scene_code=? AND " + "say_subject_id=?", new String[] {
                            String.valueOf(sceneCode),
                            String.valueOf(subject) }, null);

            if (null != cursor && cursor.moveToFirst()) {
                String content = cursor.getString(cursor
                        .getColumnIndex("say_content"));
                return (!TextUtils.isEmpty(content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return empty;
    }
    
    /**
     * Works like incrementUseTimesById but matches on subject id plus _id. The in-memory count is
     * raised first, so the bean keeps the higher count even when the update fails.
     */
    private static boolean incrementUseTimesBySubject(Context context, SayItem bean) {
        boolean success = false;
        try {
            bean.setUseTimes(bean.getUseTimes()+1);
            // Only the row with this subject id and _id is rewritten with this item's full
            // values, including its scene code and use count.
            int n = context.getContentResolver().update(NewSayContract.contentUri,
                    bean.toContentValues(),
                    "say_subject_id=? AND _id=?",
                    new String[] { String.valueOf(bean.getSubjectId()), String.valueOf(bean.getSayId()) });
            if (n > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
    
    public static boolean deleteOldSays(Context context, int sceneCode) {
        try {
            // entries older than five days
            long today = System.currentTimeMillis() - 432000000L;
            if (0 != context.getContentResolver().delete(NewSayContract.contentUri,
                    "say_scene_code=? AND say_time<?",
                    new String[]{String.valueOf(sceneCode), String.valueOf(today)})) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Raises the count, then writes the full item back to the row with the same scene code and
     * _id. Example: an item read with use times 3 leaves both the bean and the row at 4, and the
     * result is true when at least one row changed.
     */
    private static boolean incrementUseTimesById(Context context, SayItem bean) {
        boolean success = false;
        try {
            bean.setUseTimes(bean.getUseTimes()+1);
            int n = context.getContentResolver().update(NewSayContract.contentUri,
                    bean.toContentValues(),
                    "say_scene_code=? AND _id=?",
                    new String[] { String.valueOf(bean.getSceneCode()), String.valueOf(bean.getSayId()) });
            if (n > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
