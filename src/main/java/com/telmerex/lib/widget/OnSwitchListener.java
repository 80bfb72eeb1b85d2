package com.telmerex.lib.widget;

/**
 * Told when {@link MyImageSwitcher} shows another image.
 */
public interface OnSwitchListener {
    /** @param position index of the image now shown */
    void onSwitched(int position);
}
