/*
 * Describes one widget: its code, name, type, picture, intro, creation time and minimum kernel,
 * plus the URL, size and version of its resource package and a binFile string. It does not
 * implement Serializable and has no toString, equals or hashCode, so instances compare by
 * identity. Each getter returns its field, and each setter overwrites it without checks.
 */
package com.telmerex.locker.api.dtd.diy;

public class WidgetData {

    /**
     * 文件存放
     */
    private String binFile;
    /**
     * 插件创建时间
     */
    private long createTime;
    /**
     * 简介
     */
    private String intr;
    /**
     * 最小内核版本号
     */
    private int minKernel;
    /**
     * 资源压缩包大小
     */
    private long resSize;
    /**
     * 资源存放路径
     */
    private String resUrl;
    /**
     * 资源版本号
     */
    private int resVersion;
    /**
     * 插件编号
     */
    private String widgetCode;
    /**
     * 插件名称
     */
    private String widgetName;
    /**
     * 插件图片
     */
    private String widgetPicture;
    /**
     * 插件类型
     */
    private int widgetType;

    /*****************************
     ******** get和set方法
     **************************************/

    public String getBinFile() {

        // Returns null when setBinFile was never called, as with every String field here.
        return binFile;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getIntr() {
        return intr;
    }

    /**
     * minKernel and resVersion are ints and read 0 when unset, so a 0 cannot be told apart from a
     * missing value.
     */
    public int getMinKernel() {
        return minKernel;
    }

    public long getResSize() {
        return resSize;
    }

    public String getResUrl() {
        return resUrl;
    }

    public int getResVersion() {
        return resVersion;
    }

    /**
     * widgetCode is a String, the same type as WidgetResourceData.widgetCode, so the two can be
     * compared with equals rather than ==.
     */
    public String getWidgetCode() {
        return widgetCode;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public String getWidgetPicture() {
        return widgetPicture;
    }

    /**
     * widgetType is a plain int, and no constants in this class bound its values.
     */
    public int getWidgetType() {
        return widgetType;
    }

    public void setBinFile(String binFile) {
        this.binFile = binFile;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setIntr(String intr) {
        this.intr = intr;
    }

    public void setMinKernel(int minKernel) {
        this.minKernel = minKernel;
    }

    public void setResSize(long resSize) {
        this.resSize = resSize;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setResVersion(int resVersion) {
        this.resVersion = resVersion;
    }

    public void setWidgetCode(String widgetCode) {
        this.widgetCode = widgetCode;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public void setWidgetPicture(String widgetPicture) {
        this.widgetPicture = widgetPicture;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

}
