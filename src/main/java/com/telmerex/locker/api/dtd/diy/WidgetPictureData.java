/*
 * Describes one picture: its name, picture and preview URLs, a provenance string and an update
 * time. It is Serializable and lists all five fields in toString, while its setters store values
 * unchecked.
 */
package com.telmerex.locker.api.dtd.diy;

import java.io.Serializable;

public class WidgetPictureData implements Serializable {

    /**
     * Pins the serial form, so previously written WidgetPictureData can still be read after
     * recompiling.
     */
    private static final long serialVersionUID = 8991073524212994835L;
    /**
     * 图片名称
     */
    private String picName;
    /**
     * 图片路径
     */
    private String picUrl;
    /**
     * 预览图标
     */
    private String previewUrl;
    /**
     * 图片出处
     */
    private String provenance;
    /**
     * 图片更新时间
     */
    private long updateTime;

    /*************************
     ********** get和set方法
     *****************************/
    public String getPicName() {
        return picName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getProvenance() {
        return provenance;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setProvenance(String provenance) {
        this.provenance = provenance;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Prints provenance before previewUrl rather than in declaration order, for example
        // picName = a, picUrl = b, provenance = c, previewUrl = d, updateTime = 0.
        return "WidgetPictureData [picName = " + this.picName
                + ", picUrl = " + this.picUrl
                + ", provenance = " + this.provenance
                + ", previewUrl = " + this.previewUrl
                + ", updateTime = " + this.updateTime
                + "]";
    }

}
