/*
 * Adds a list of DesignerData to BaseResult. The list reference is stored and returned as is, and
 * it is null until setDesigners is called.
 */
package com.telmerex.locker.api.dtd.designer;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class DesignerListResult extends BaseResult {

    private static final long serialVersionUID = -1049838278558279294L;

    private List<DesignerData> designers;

    public List<DesignerData> getDesigners() {
        return designers;
    }

    public void setDesigners(List<DesignerData> designers) {
        this.designers = designers;
    }
}
