/*
 * Serializable record of one ad task: title, count, type and state, plus a deprecated legacy id.
 * Package-private setters fill it, and public getters expose title, count and type, while state
 * stays package-private. toString renders labelled title, count and type, mapping type codes 0 to
 * 3 to names from LabelStrings.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.rice.os.df.text.LabelStrings;

import java.io.Serializable;

/**
 * 一条不完整任务的类，即完成了一部分，还有一部分没有完成的任务。
 */
public class AppExtraTaskObject implements Serializable {
    protected int legacyId;
    protected String title;
    protected int count;
    protected int type;
    protected int state;

    /**
     * 该任务的标题。
     */
    public final String getTitle() {
        return title;
    }

    @Deprecated
    final void setLegacyId(int id) {
        this.legacyId = id;
    }

    final void setTitle(String val) {
        this.title = val;
    }

    /**
     * 获得任务次数。
     */
    public final int getCount() {
        return count;
    }

    final void setCount(int val) {
        this.count = val;
    }

    /**
     * 返回该任务的类型。
     */
    public final int getType() {
        return type;
    }

    final void setType(int val) {
        this.type = val;
    }

    /**
     * 返回这个任务的状态。
     */
    final int getState() {
        return state;
    }

    final void setState(int val) {
        this.state = val;
    }

    public String toString() {
        String re;
        try {
            String curType = "";
            // Codes outside 0 to 3 leave curType empty, so type 7 prints the type label followed
            // by nothing.
            switch (this.type) {
                case 0:
                    curType = LabelStrings.taskType0Name();
                    break;
                case 1:
                    curType = LabelStrings.taskType1Name();
                    break;
                case 2:
                    curType = LabelStrings.taskType2Name();
                    break;
                case 3:
                    curType = LabelStrings.taskType3Name();
                    break;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(LabelStrings.taskTitleLabel()).append(title);
            sb.append(LabelStrings.taskCountLabel()).append(count);
            sb.append(LabelStrings.taskTypeLabel()).append(curType);
            re = sb.toString();
        } catch (Throwable e) {
            // If LabelStrings throws, the Object identity text is returned instead of the labelled
            // form.
            re = super.toString();
        }
        return re;
    }
}
