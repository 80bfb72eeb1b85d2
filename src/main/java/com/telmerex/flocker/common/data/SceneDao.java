/*
 * Stores scene elements as JSON text in rows of the ElementContract provider, keyed by scene_id,
 * obj_type and obj_id, and uses Gson to convert to and from JsonElement. Reads fetch the first
 * matching row through querySceneItem or querySceneItemById and parse its content. Writes either
 * insert a fresh row (saveScene, insertScene) or update the content under an existing key
 * (updateScene). One fixed obj_type and obj_id pair per scene holds the scene's root JSON, read by
 * getSceneContent and written by saveSceneContent. deleteScenes removes every row of a scene,
 * including that root row.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telmerex.flocker.common.provider.ElementContract;
import com.telmerex.lib.locker.object.json.JsonElement;

public final class SceneDao {

	/**
	 * Only the first row of this type in the scene is used. Empty content or the literal text
	 * "null" returns null without parsing, a parse failure is printed and also yields null, and
	 * the requested objType is stamped onto the parsed element.
	 */
	public static JsonElement getSceneElement(Context context, int sceneId,int objType) {
		JsonElement element = null;
		SceneObject bean = querySceneItem(context, sceneId, objType);
		if (bean != null) {
			String content = bean.getContent();
			if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
				Gson gson = new Gson();
				try {
					element = gson.fromJson(content, JsonElement.class);
					element.setObjType(objType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return element;
	}
	
	/**
	 * Works like getSceneElement but narrows the match to one obj_id and stamps both the type and
	 * the id onto the result.
	 */
	public static JsonElement getSceneElementById(Context context, int sceneId, int objType, int objId) {
		JsonElement element = null;
		SceneObject bean = querySceneItemById(context, sceneId, objType, objId);
		if (bean != null) {
			String content = bean.getContent();
			if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
				Gson gson = new Gson();
				try {
					element = gson.fromJson(content, JsonElement.class);
					element.setObjType(objType);
					element.setObjId(objId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return element;
	}
	
	/**
	 * Returns the content of the scene's root row, or null when there is no such row or the query
	 * fails.
	 */
	public static String getSceneContent(Context context, int sceneId){
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ElementContract.contentUri, 
			        new String[] {"content"},
					"scene_id=? AND obj_type=? AND obj_id=?", 
					new String[] { String.valueOf(sceneId), "2012800001", 
					                    "2012900001" }, null);
			// The projection holds only content, so it is read from column index 0.
			if(null != cursor && cursor.moveToFirst()){
				return cursor.getString(0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Stores the scene's root (its JSON) in the row that getSceneContent reads: the row is updated,
	 * or inserted when the scene has none yet.
	 */
	public static boolean saveSceneContent(Context context, int sceneId, String content) {
		// The values hold only content, so an existing row keeps its key. At least one changed row
		// counts as success; otherwise a new row is inserted.
		ContentValues values = new ContentValues();
		values.put("content", content);
		int n = context.getContentResolver().update(ElementContract.contentUri, values,
				"scene_id=? AND obj_type=? AND obj_id=?",
				new String[] { String.valueOf(sceneId), "2012800001", "2012900001" });
		if (n > 0) {
			return true;
		}
		SceneObject bean = new SceneObject();
		bean.setSceneId(sceneId);
		bean.setObjType(2012800001);
		bean.setObjId(2012900001);
		bean.setContent(content);
		return insertScene(context, bean);
	}

	private static void readSceneFromCursor(Cursor cursor, SceneObject bean) {
		bean.setSceneId(cursor.getInt(cursor.getColumnIndex("scene_id")));
		bean.setObjType(cursor.getInt(cursor.getColumnIndex("obj_type")));
		bean.setObjId(cursor.getInt(cursor.getColumnIndex("obj_id")));
		bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
	}
	
	/**
	 * Returns true when the provider returns a non-null Uri for the new row.
	 */
	public static boolean insertScene(Context context, SceneObject bean) {
		return context.getContentResolver().insert(ElementContract.contentUri, bean.toContentValues()) != null;
	}

	/**
	 * Always inserts and never checks for an existing row with the same key. The stored content is
	 * the Gson serialization of the whole element.
	 */
	public static boolean saveScene(Context context, JsonElement element, int sceneId) {
		SceneObject bean = new SceneObject();
		bean.setSceneId(sceneId);
		bean.setObjType(element.getObjType());
		bean.setObjId(element.getObjId());
		bean.setContent(new Gson().toJson(element));
		return insertScene(context, bean);
	}
	
	/**
	 * The query is not inside a try, so provider exceptions reach the caller. A null cursor or no
	 * match gives null.
	 */
	private static SceneObject querySceneItem(Context context, int sceneId, int objType) {
		SceneObject bean = null;
		Cursor cursor = context.getContentResolver().query(ElementContract.contentUri, null,
						"scene_id=? AND obj_type=?", new String[] {
				String.valueOf(sceneId),String.valueOf(objType) }, null);
		if(null != cursor){
			try{
				if(cursor.moveToFirst()){
					bean = new SceneObject();
					readSceneFromCursor(cursor, bean);
				}
			}finally{
				cursor.close();
			}
		}
		return bean;
	}
	
	private static SceneObject querySceneItemById(Context context, int sceneId, int objType, int objId) {
		SceneObject bean = null;
		Cursor cursor = context.getContentResolver().query(ElementContract.contentUri, null,
				"scene_id=? AND obj_type=? AND obj_id=?", new String[] {
				String.valueOf(sceneId),String.valueOf(objType),String.valueOf(objId) }, null);
		if(null != cursor){
			try{
				if(cursor.moveToFirst()){
					bean = new SceneObject();
					readSceneFromCursor(cursor, bean);
				}
			}finally{
				cursor.close();
			}
		}
		return bean;
	}

	/**
	 * True when at least one row of the scene was removed.
	 */
	public static boolean deleteScenes(Context context, int sceneId) {
		int n = context.getContentResolver().delete(ElementContract.contentUri, "scene_id=?",
				new String[] { String.valueOf(sceneId) });
		return n > 0;
	}

	/**
	 * obj_id is written with the same value the selection matches, so the row key stays the same
	 * and only content changes.
	 */
	public static boolean updateScene(Context context, JsonElement element, int sceneId) {
		SceneObject bean = new SceneObject();
		bean.setSceneId(sceneId);
		bean.setObjType(element.getObjType());
		bean.setObjId(element.getObjId());
		bean.setContent(new Gson().toJson(element));

		ContentValues values = new ContentValues();
		values.put("content", bean.getContent());
		values.put("obj_id", bean.getObjId());
		// Rows are matched by scene, type and obj_id. Success requires
		// exactly one changed row.
		int n = context.getContentResolver().update(ElementContract.contentUri, values, "scene_id=? AND obj_type=? AND obj_id=?",
				new String[] {String.valueOf(bean.getSceneId()), String.valueOf(bean.getObjType()), String.valueOf(bean.getObjId()) });
		return n == 1;
	}

}
