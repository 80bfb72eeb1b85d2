/*
 * A Runnable that refreshes the font view's selection from settings. For the two time-font indices
 * it reloads selectedFont; in every case it then reruns refreshSelection. Unlike setIndex, it
 * leaves selectedFont unchanged for other indices.
 */
package com.brilezo.lock.diy;

import android.content.res.Resources;

import com.brilezo.lock.prefs.LockSettings;

final class FontLoadTask implements Runnable
{
    final FontListView fontListView;
    
    FontLoadTask(final FontListView fontListView) {
        this.fontListView = fontListView;
    }
    
    @Override
    public final void run() {
        try {
            final LockSettings lockSettings = new LockSettings();
            if (this.fontListView.index == 9033) {
                this.fontListView.selectedFont = lockSettings.getTimeFontName(9033);
            }
            else if (this.fontListView.index == 9034) {
                this.fontListView.selectedFont = lockSettings.getTimeFontName(9034);
            }
            this.fontListView.refreshSelection();
            lockSettings.close();
        }
        catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
