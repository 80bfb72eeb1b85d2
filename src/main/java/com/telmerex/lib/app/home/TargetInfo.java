/*
 * Holds one chooser entry for ResolverActivity: its ResolveInfo, display label and optional
 * extended text, plus an icon that starts null until IconLoadTask fills it.
 */
package com.telmerex.lib.app.home;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * Target的信息类
 */
final class TargetInfo {
    final ResolverActivity owner;
    ResolveInfo resolveInfo;
    CharSequence label;
    Drawable icon;
    CharSequence extendedInfo;

    TargetInfo(ResolverActivity resolverActivity, ResolveInfo info, CharSequence label,
            CharSequence extendedInfo) {
        owner = resolverActivity;
        this.resolveInfo = info;
        this.label = label;
        this.extendedInfo = extendedInfo;
    }
}
