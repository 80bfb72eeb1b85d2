package com.telmerex.flocker.common.data;

import android.content.ContentValues;

/**
 * Ties one object, given by objId, objType and content, to a scene by sceneId.
 */
public final class SceneObject {

	private int sceneId;
	private int objId;
	private int objType;
	private String content;

	public final int getSceneId() {
		return sceneId;
	}

	public final void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final int getObjType() {
		return objType;
	}

	public final void setObjType(int objType) {
		this.objType = objType;
	}

	public final int getObjId() {
		return objId;
	}

	public final void setObjId(int objId) {
		this.objId = objId;
	}

	public final String getContent() {
		return content;
	}

	/**
	 * Keys are the provider column names, which here differ from the camelCase field names.
	 */
	public final ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("obj_id", objId);
		cvs.put("content", content);
		cvs.put("scene_id", sceneId);
		cvs.put("obj_type", objType);
		return cvs;
	}

}
