package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of the settings pop-up: its title, the page it opens (subtitle) and its icon.
 */
public class ActionItem {
    public String title;
    public String subtitle;
    public Drawable icon;

    public ActionItem(Context context, String title, String url, int drawableRes) {
        this.title = title;
        this.subtitle = url;
        this.icon = context.getResources().getDrawable(drawableRes);
    }
}
