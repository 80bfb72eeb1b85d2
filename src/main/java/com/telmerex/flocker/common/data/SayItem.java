/*
 * Holds one say entry as plain mutable fields and turns it into ContentValues for a database
 * write. The getters and setters only store and return values. toContentValues copies every field
 * except sayId under a key made of "say_" plus the column name, and it is the only place that
 * reads type, which has no getter.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;

public final class SayItem {
    private int type;
    private int sceneCode;
    private int subjectId;
    private String title;
    private String content;
    private String thumb;
    private int useTimes;
    private int sayId;
    private String action;

    public int getSayId() {
        return sayId;
    }

    public void setSayId(int sayId) {
        this.sayId = sayId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUseTimes() {
        return useTimes;
    }

    public void setUseTimes(int useTimes) {
        this.useTimes = useTimes;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSceneCode() {
        return sceneCode;
    }

    public void setSceneCode(int sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Builds a fresh map on each call, so later setter calls do not change a map already returned.
     * sayId is never put, so any row id has to come from the caller. A null string field is stored
     * as a null value under its key rather than left out.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("say_type", type);
        values.put("say_content", content);
        values.put("say_title", title);
        values.put("say_thumb", thumb);
        values.put("say_use_times", useTimes);
        values.put("say_scene_code", sceneCode);
        values.put("say_subject_id", subjectId);
        values.put("say_action", action);
        return values;
    }
}
