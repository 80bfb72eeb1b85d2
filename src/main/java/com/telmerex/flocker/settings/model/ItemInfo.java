/*
 * List row model holding an icon, a display label and a name, all read and written through plain
 * accessors with no checks.
 */
package com.telmerex.flocker.settings.model;

import android.graphics.drawable.Drawable;

/**
 * 列表项
 */
public final class ItemInfo {
    private Drawable icon;
    private String label;
    private String name;

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
