/*
 * Describes one widget resource: its widget code, resource string, size, version and creation
 * time. It is not Serializable and has no equals or hashCode, so two instances with equal fields
 * still compare unequal. Each accessor just reads or writes one field.
 */
package com.telmerex.locker.api.dtd.diy;

public class WidgetResourceData {

    /**
     * 资源创建时间
     */
    private long createTime;
    /**
     * 资源大小
     */
    private long resSize;
    /**
     * 资源版本
     */
    private int resVersion;
    /**
     * 插件编号
     */
    private String widgetCode;
    /**
     * 插件资源
     */
    private String widgetRes;

    /***********************
     ********* get 或者 set方法
     *****************************/

    public long getCreateTime() {
        return createTime;
    }

    public long getResSize() {
        return resSize;
    }

    /**
     * An int that reads 0 until setResVersion is called.
     */
    public int getResVersion() {
        return resVersion;
    }

    /**
     * A String, like WidgetData.widgetCode, so compare it with equals, since == checks identity.
     */
    public String getWidgetCode() {
        return widgetCode;
    }

    public String getWidgetRes() {
        return widgetRes;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setResSize(long resSize) {
        this.resSize = resSize;
    }

    public void setResVersion(int resVersion) {
        this.resVersion = resVersion;
    }

    public void setWidgetCode(String widgetCode) {
        this.widgetCode = widgetCode;
    }

    public void setWidgetRes(String widgetRes) {
        this.widgetRes = widgetRes;
    }

}
