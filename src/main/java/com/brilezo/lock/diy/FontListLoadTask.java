/*
 * A Runnable that turns a list of FontData into FontItem tiles on the owner's list. It records
 * each font code not yet in FontTable and queues a preview image download for each image missing
 * from the FontImage directory. It then appends a tile for each font whose TTF file is not yet in
 * the Scene1 fonts directory, calling relayout after each one and onEmpty once at the end. Any
 * exception is printed and stops processing the rest of the list.
 */
package com.brilezo.lock.diy;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.FontTable;
import com.telmerex.locker.api.dtd.diy.FontData;
import com.brilezo.lock.diyscence1.DiyTypefaceLoader;
import com.brilezo.lock.diyscence1.FontDownloadListener;

import java.util.List;

final class FontListLoadTask implements Runnable {
    final FontListView owner;
    final FontDownloadListener scene;
    final List fonts;

    FontListLoadTask(FontListView owner, List fonts, FontDownloadListener scene) {
        this.owner = owner;
        this.fonts = fonts;
        this.scene = scene;
    }

    @Override
    public final void run() {
        try {
            // Both directories are listed once before the loop, so files that appear while it runs
            // are not seen; list() can return null, which is why each array is null-checked below.
            String[] imageFiles = FlockerUtils.getOrCreateDir("/DockLock_Full/FontImage/").list();
            String[] typefaceFiles = FlockerUtils.getOrCreateDir("/DockLock_Full/Scene1/Fonts/").list();
            if (this.fonts != null && this.fonts.size() > 0) {
                float itemCount = this.owner.items2.size();
                float padding = this.owner.gap;
                // New tiles start after the existing ones, each counted as itemWidth plus two
                // gaps, with one more gap added: for 3 items, width 200 and gap 10, that is 220 *
                // 3 + 10 = 670.
                float startX = (this.owner.itemWidth + (this.owner.gap * 2)) * itemCount + padding;
                int fontCount = this.fonts.size();
                int installedCount = 0;
                for (int i = 0; i < fontCount; i++) {
                    // Inserts only when no row exists for this code, so repeated runs do not
                    // duplicate fonts in the table.
                    if (FontTable.queryFont(FLockerApp.appContext, ((FontData) this.fonts.get(i)).getFontCode()) == null) {
                        FontTable.insertFont(FLockerApp.appContext, ((FontData) this.fonts.get(i)).getFontCode(),
                                ((FontData) this.fonts.get(i)).getTtfName(), ((FontData) this.fonts.get(i)).getImageUrl(),
                                ((FontData) this.fonts.get(i)).getFontlibSize(), ((FontData) this.fonts.get(i)).getFontlibUrl());
                    }
                    String imageUrl = ((FontData) this.fonts.get(i)).getImageUrl();
                    // Uses the text after the last '/', for example ".../img/a.png" becomes
                    // "a.png"; a URL with no slash is used whole.
                    String imageName = imageUrl.lastIndexOf("/") >= 0 ? imageUrl.substring(imageUrl.lastIndexOf("/") + 1) : imageUrl;
                    boolean imageFound = false; // image file already in the FontImage dir
                    if (imageFiles != null) {
                        String[] files = imageFiles;
                        int count = files.length;
                        int index = 0;
                        while (true) {
                            if (index >= count) {
                                break;
                            }
                            if (files[index].equals(imageName)) {
                                imageFound = true;
                                break;
                            }
                            index++;
                        }
                    }
                    boolean typefaceFound = false;
                    if (typefaceFiles != null) {
                        String[] files = typefaceFiles;
                        int count = files.length;
                        int index = 0;
                        while (true) {
                            if (index >= count) {
                                break;
                            }
                            if (files[index].equals(((FontData) this.fonts.get(i)).getTtfName())) {
                                // Counts fonts already on disk; they get no tile, and the count
                                // closes their gaps in the x positions below.
                                ++installedCount;
                                typefaceFound = true;
                                break;
                            }
                            ++index;
                        }
                    }
                    // A missing preview is queued for download with the scene as listener; the
                    // tile below is still created, just without an image.
                    if (!imageFound) {
                        DiyTypefaceLoader.setListener(this.scene);
                        DiyTypefaceLoader.addEntry(((FontData) this.fonts.get(i)).getImageUrl());
                        DiyTypefaceLoader.queueDownload(((FontData) this.fonts.get(i)).getImageUrl());
                    }
                    if (!typefaceFound) {
                        // The slot index skips fonts already installed: with startX 670, width 200
                        // and i = 3 where one earlier font was installed, x = 670 + 2 * 200 =
                        // 1070.
                        float x = ((float) (i - installedCount)) * this.owner.itemWidth + startX;
                        float y = this.owner.margin - this.owner.itemHeight - this.owner.rowHeight - this.owner.gap * 2.0f;
                        String libUrl = ((FontData) this.fonts.get(i)).getFontlibUrl();
                        // The title paint renders the default label in this font's typeface; the
                        // item paint is used for the download hint and progress text.
                        FontItem item = new FontItem(this.owner, x, y, this.owner.titlePaint, this.owner.itemPaint, ((FontData) this.fonts.get(i)).getFontlibSize(), libUrl, ((FontData) this.fonts.get(i)).getTtfName(), ((FontData) this.fonts.get(i)).getImageUrl());
                        if (imageFound) {
                            item.loadImage(imageName);
                        }
                        this.owner.items2.add(item);
                        this.owner.relayout();
                    }
                }
                // Reached once after the loop, and only when the font list had at least one entry.
                this.owner.onEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
