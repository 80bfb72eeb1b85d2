/*
 * Describes one font: an icon URL, the font library size and URL, an int code and a ttf name. It
 * is Serializable and prints all five fields in toString, and otherwise only stores what its
 * setters receive.
 */
package com.telmerex.locker.api.dtd.diy;

import java.io.Serializable;

/**
 * 字体实体类
 */
public class FontData implements Serializable {

    /**
     * The explicit value 1L pins the serial form, so altering it makes previously serialized
     * FontData unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 字体图标
     */
    private String imageUrl;
    /**
     * 字体库大小
     */
    private long fontlibSize;
    /**
     * 字体代号
     */
    private int fontCode;
    /**
     * 字体下载链接
     */
    private String fontlibUrl;
    /**
     * 字体名称
     */
    private String ttfName;

    /*******************************************
     ******** 接口属性
     *********************************/
    /**
     * get 和 set 方法
     */
    public int getFontCode() {
        return fontCode;
    }

    public long getFontlibSize() {
        return fontlibSize;
    }

    public String getFontlibUrl() {
        return fontlibUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTtfName() {
        return ttfName;
    }

    public void setFontCode(int fontCode) {
        this.fontCode = fontCode;
    }

    public void setFontlibSize(long fontlibSize) {
        this.fontlibSize = fontlibSize;
    }

    public void setFontlibUrl(String fontlibUrl) {
        this.fontlibUrl = fontlibUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTtfName(String ttfName) {
        this.ttfName = ttfName;
    }

    @Override
    public String toString() {
        // Fields print in declaration order. An unset fontlibSize or fontCode shows as 0, and an
        // unset string shows as null.
        return "FontData [imageUrl = " + this.imageUrl
                + ", fontlibSize = " + this.fontlibSize
                + ", fontCode = " + this.fontCode
                + ", fontlibUrl = " + this.fontlibUrl
                + ", ttfName = " + this.ttfName
                + "]";
    }
}
