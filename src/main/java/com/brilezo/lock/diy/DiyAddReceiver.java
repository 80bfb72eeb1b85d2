/*
 * Inserts a newly added DIY scene into DiyWallpaperPage when the add action is broadcast. It reads
 * the latest SceneryTable row and builds its thumbnail through the page. It then edits the page's
 * shared list, counters, current key and scroll bound directly. Any exception is printed and
 * swallowed, so a bad row leaves the page as it was.
 */
package com.brilezo.lock.diy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.object.json.TabSceneryBean;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.SceneryTable;
import com.telmerex.lib.locker.bean.ThumbnailScapeBean;

final class DiyAddReceiver extends BroadcastReceiver {
    final DiyWallpaperPage page;

    DiyAddReceiver(DiyWallpaperPage diyWallpaperPage) {
        page = diyWallpaperPage;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.brilezo.lock.scence.diy.add")) {
                TabSceneryBean sceneryBean = SceneryTable.queryLatest(FLockerApp.appContext);
                ThumbnailScapeBean scapeBean = page.createThumbnail(sceneryBean);
                if (scapeBean.getImg() != null) {
                    // The new entry goes to the front of the list, in the slot just after the add
                    // tile. It is counted as selected and becomes the current key.
                    page.thumbnails.add(0, scapeBean);
                    page.thumbnailCount++;
                    page.selectedCount++;
                    page.currentKey = sceneryBean.getSdurlkey();
                    if (page.thumbnailCount >= 4) {
                        if (page.thumbnailScroller != null) {
                            // This is the same bound the page uses: the slots in the strip,
                            // including the add tile below 12, times thumbWidth, minus keyInset.
                            page.thumbnailScroller.setTopBound((page.thumbnailCount + (page.thumbnailCount != 12 ? 1 : 0)) * page.thumbWidth - page.keyInset, true);
                        }
                    } else if (page.thumbnailScroller != null) {
                        page.thumbnailScroller.setTopBound(0, false);
                    }
                } else {
                    scapeBean.onDestory();
                }
                // Reaching two selections while in mode 0 moves the page to mode 2.
                if (page.selectedCount == 2 && page.mode == 0) {
                    page.setMode(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
