/*
 * Describes one designer: an int code, a name, an introduction and four URLs for the head image,
 * column, background and forum. Being Serializable, instances can be written with Java
 * serialization, and toString prints every field for inspection. Apart from that, each getter and
 * setter just reads or writes one field.
 */
package com.telmerex.locker.api.dtd.designer;

import java.io.Serializable;

/**
 * 设计师实体类
 */
public class DesignerData implements Serializable {

    /**
     * Fixed so that serialized DesignerData stays readable after recompiling. Changing it makes
     * older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3100892411692883584L;

    /**
     * An int, so it reads 0 rather than null when it was never set.
     */
    private int designerCode;
    /**
     * 设计师姓名
     */
    private String designerName;
    /**
     * 介绍
     */
    private String introduction;
    /**
     * 头像
     */
    private String headUrl;
    /**
     * 精品专栏
     */
    private String columnUrl;
    /**
     * 背景图片
     */
    private String backgroundUrl;
    /**
     * 交流论坛
     */
    private String forumUrl;

    /********************************
     ***** 接口属性
     *********************************/
    /**
     * get 和 set 方法
     */
    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getColumnUrl() {
        return columnUrl;
    }

    public int getDesignerCode() {
        return designerCode;
    }

    public String getDesignerName() {
        return designerName;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setColumnUrl(String columnUrl) {
        this.columnUrl = columnUrl;
    }

    public void setDesignerCode(int designerCode) {
        this.designerCode = designerCode;
    }

    public void setDesignerName(String designerName) {
        this.designerName = designerName;
    }

    public void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * 重写 toString 方法
     */
    @Override
    public String toString() {
        // String concatenation renders unset fields as the text null. For example, a fresh
        // instance prints designerCode = 0 and designerName = null. Fields appear in declaration
        // order.
        return "DesignerData [designerCode = " + this.designerCode
                + ", designerName = " + this.designerName
                + ", introduction = " + this.introduction
                + ", headUrl = " + this.headUrl
                + ", columnUrl = " + this.columnUrl
                + ", backgroundUrl = " + this.backgroundUrl
                + ", forumUrl = " + this.forumUrl
                + "]";
    }
}
