/*
 * Adds a list of WidgetResourceData and an int resVersion to BaseResult. Each is stored as given:
 * the list by reference and null until set, and the version as 0 until set.
 */
package com.telmerex.locker.api.dtd.diy;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class GetWidgetResourceResult extends BaseResult {

    private static final long serialVersionUID = -6490925087398074169L;
    /**
     * 锁屏资源文件
     */
    private List<WidgetResourceData> resList;
    /**
     * 锁屏资源版本号
     */
    private int resVersion;

    /***********************
     ********** set 与 get方法
     ************************/

    public List<WidgetResourceData> getResList() {
        return resList;
    }

    public int getResVersion() {
        return resVersion;
    }

    public void setResList(List<WidgetResourceData> resList) {
        this.resList = resList;
    }

    /**
     * This resVersion is an int, unlike the one in UpdateSceneResResult, which is a long.
     */
    public void setResVersion(int resVersion) {
        this.resVersion = resVersion;
    }
}
