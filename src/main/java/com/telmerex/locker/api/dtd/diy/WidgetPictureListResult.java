/*
 * Adds a page of WidgetPictureData and a totalPage count to BaseResult. The list is held by
 * reference and is null until set, and totalPage defaults to 0.
 */
package com.telmerex.locker.api.dtd.diy;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class WidgetPictureListResult extends BaseResult {

    private static final long serialVersionUID = -9113738673716984931L;
    /**
     * 图片实体类集合
     */
    private List<WidgetPictureData> pictures;
    /**
     * 总页数
     */
    private int totalPage;

    /**************************
     ********** get和 set
     ********************************/

    public List<WidgetPictureData> getPictures() {
        return pictures;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setPictures(List<WidgetPictureData> pictures) {
        this.pictures = pictures;
    }

    /**
     * Nothing checks totalPage against the size of pictures or keeps it non-negative.
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

}
