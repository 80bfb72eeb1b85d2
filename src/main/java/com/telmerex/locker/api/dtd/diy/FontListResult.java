/*
 * Adds a list of FontData to BaseResult. setFonts keeps the passed list itself, so later changes
 * to that list show through getFonts, which returns null if nothing was set.
 */
package com.telmerex.locker.api.dtd.diy;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class FontListResult extends BaseResult {

    private static final long serialVersionUID = 7802494513793091235L;
    /**
     * 字体实体类集合
     */
    private List<FontData> fonts;

    /*******************************
     ********* set 和 get
     *******************************/
    public List<FontData> getFonts() {
        return fonts;
    }

    public void setFonts(List<FontData> fonts) {
        this.fonts = fonts;
    }
}
