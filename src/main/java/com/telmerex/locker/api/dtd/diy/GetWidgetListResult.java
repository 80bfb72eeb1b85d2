/*
 * Adds one page of WidgetData to BaseResult together with totalPage, the page count. Both are
 * stored exactly as set, and the list is null until setWidgets is called.
 */
package com.telmerex.locker.api.dtd.diy;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class GetWidgetListResult extends BaseResult {

    private static final long serialVersionUID = 1835622324188649209L;

    /**
     * 总页数
     */
    private int totalPage;
    /**
     * widget 对象集合
     */
    private List<WidgetData> widgets;

    /**********************************
     ******* set 或者 get方法
     ********************************/

    public int getTotalPage() {
        return totalPage;
    }

    public List<WidgetData> getWidgets() {
        return widgets;
    }

    /**
     * Nothing ties totalPage to the size of widgets, and it reads 0 if it was never set.
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setWidgets(List<WidgetData> widgets) {
        this.widgets = widgets;
    }

}
