/*
 * Mutable holder for a message's id, title, content, action code, action parameters and creation
 * time, which toContentValues turns into a row for a content provider insert.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;

public final class AdMessage {

    private long msgId;

    private String title;

    private String content;

    private int action;

    private String actionParams;

    /**
     * Written by its setter and read only by toContentValues; there is no getter.
     */
    private long createTime;

    public long getMsgId() {
        return msgId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public int getAction() {
        return action;
    }

    public String getActionParams() {
        return actionParams;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("msg_id", this.msgId);
        cv.put("title", this.title);
        cv.put("content", this.content);
        cv.put("action", this.action);
        cv.put("action_params", this.actionParams);
        // This column is named createtime, with no underscore, unlike the create_time column
        // AdStore reads.
        cv.put("createtime", this.createTime);
        return cv;
    }
}
