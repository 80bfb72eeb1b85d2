package com.telmerex.flocker.settings.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the function choice list: the function's icon and title, its id, and whether the
 * user chose it.
 */
public final class SettingItem {
    private Drawable icon;
    private String title;
    private int functionId;
    private boolean checked;

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getFunctionId() {
        return functionId;
    }

    public final void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }
}
