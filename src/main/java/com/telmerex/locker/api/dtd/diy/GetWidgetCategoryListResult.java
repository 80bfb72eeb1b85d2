/*
 * Adds a list of WidgetCategoryData to BaseResult. setWidgetCategorys keeps the caller's list
 * reference, and getWidgetCategorys returns that same list, or null if it was never set. There is
 * no other state or logic.
 */
package com.telmerex.locker.api.dtd.diy;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * widget分类
 */
public class GetWidgetCategoryListResult extends BaseResult {

    private static final long serialVersionUID = 1835622324188649209L;

    /**
     * 插件类对象集合
     */
    private List<WidgetCategoryData> widgetCategorys;

    /******************************
     **** set或get方法
     **************************************/

    public List<WidgetCategoryData> getWidgetCategorys() {
        return widgetCategorys;
    }

    public void setWidgetCategorys(List<WidgetCategoryData> widgetCategorys) {
        this.widgetCategorys = widgetCategorys;
    }
}
