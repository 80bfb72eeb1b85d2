/*
 * Lists and adds the DIY media entries held at DiyMediaSetContract.contentUri. queryAll returns
 * every row oldest first and marks the entry whose path equals the scene text from LockSettings as
 * selected. hasPath tests whether a path is already stored, and insertAll converts a list through
 * toCV and bulk-inserts it in one call.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brilezo.lock.prefs.LockSettings;
import com.telmerex.flocker.common.provider.DiyMediaSetContract;
import com.telmerex.lib.locker.object.json.JsonDiyMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理媒体,负责与媒体内容提供者进行数据交互
 */
public final class MediaDao {

    /**
     * Never returns null: an empty list for no rows, and if a read throws, the rows read before it
     * are kept.
     */
    public static List<JsonDiyMedia> queryAll(Context context ) {
        List<JsonDiyMedia> medias = new ArrayList<JsonDiyMedia>();
        Cursor cursor = null;
        final Uri uri = DiyMediaSetContract.contentUri;

        try {
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                   null,
                    "createtime" + " ASC");
            if (cursor != null&&!cursor.isAfterLast()) {
            	LockSettings settings = new LockSettings();
            	String scene = settings.getSceneText();
            	   // The fresh cursor starts before the first row, so moveToNext also visits row
            	   // one.
            	   while (cursor.moveToNext()) {
            		   JsonDiyMedia jsonDiyMedia = new JsonDiyMedia();
            		   jsonDiyMedia.set_id( cursor.getInt(cursor.getColumnIndex("_id")));
            		   jsonDiyMedia.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
            		   jsonDiyMedia.setPath( cursor.getString(cursor.getColumnIndex("path")));
            		   // 路径与当前设置一致时标记为选中
            		   if(!TextUtils.isEmpty(scene)){
            			   // When the scene text is empty, isselected keeps whatever default
            			   // JsonDiyMedia has.
            			   jsonDiyMedia.setIsselected(scene.equals(jsonDiyMedia.getPath()));
            		   }
            		   jsonDiyMedia.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
            		   medias.add(jsonDiyMedia);
            	   }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Always close the cursor
            if (null != cursor) {
                cursor.close();
            }
        }
        return medias;
    }
    
    /**
     * Returns false on a null cursor, no matching row, or an exception; true when the filtered
     * cursor has at least one row.
     */
    public static boolean hasPath(Context con,String path){
    	
    	Cursor cursor = null;
    	boolean isExist=false;
    	final Uri uri = DiyMediaSetContract.contentUri;
        try {
        	cursor = con.getContentResolver().query(uri, null, "path"+" =? ", new String[] {path}, null);
        	if (null != cursor && !cursor.isAfterLast()) {
              	int count=cursor.getCount();
               	if(count>0){
               		isExist=true;
               	}
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return isExist;
    }
    
    public static boolean insertAll(Context con,List<JsonDiyMedia> mediaList) {
        boolean result = false;
        // A null or empty list returns false without touching the provider; otherwise true when
        // bulkInsert reports a nonzero row count.
        if (null != mediaList && 0 != mediaList.size()) {
            ContentValues[] values = new ContentValues[mediaList.size()];
            int index = 0;
            for (JsonDiyMedia jsonDiyMedia: mediaList) {
                // A null entry becomes a null ContentValues slot in the array.
                values[index++] = toCV(jsonDiyMedia);
            }
            result = 0 != con.getContentResolver().bulkInsert(DiyMediaSetContract.contentUri,values);
            
        }
        return result;
    }

    /**
     * Leaves out _id so the provider assigns it; isselected is never stored, since queryAll
     * computes it on each read.
     */
    private static ContentValues toCV(JsonDiyMedia jsonDiyMedia) {
        ContentValues value = null;
        if (null != jsonDiyMedia) {
            value = new ContentValues();
            value.put("filename", jsonDiyMedia.getFileName());
            value.put("path", jsonDiyMedia.getPath());
            value.put("createtime", jsonDiyMedia.getCreatetime());
        }
        return value;
    }
}
