/*
 * Shows a scrolling row of font tiles: first a tile with no font file, then one tile per local
 * .ttf file. A font list comes from the local font table, or, when online and due, from a
 * background FontListLoader whose result arrives in onFontListLoaded. Either list goes to a
 * FontListLoadTask on the task executor. Text to render is queued by addLoadMsg and submitted to a
 * shared DaemonPool, one entry per submit, from addLoadMsg or from update2 while loading is false.
 * setIndex or FontLoadTask reads selectedFont from settings, and refreshSelection marks the
 * matching tile; relayout and every touch also run refreshSelection.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.taltenia.Sprite;
import com.taltenia.text.TextLabel;
import com.taltenia.loader.TextureLoader;
import com.brilezo.lock.device.MomentumScroller;
import com.brilezo.lock.device.OverlayCallback;
import com.brilezo.lock.diyscence1.FontDownloadListener;
import com.brilezo.lock.diyscence1.FontListLoader;
import com.brilezo.lock.prefs.DiyPrefs;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.daemon.TaskArgs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.FontTable;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.locker.api.dtd.diy.FontData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class FontListView extends IndexedScene implements FontDownloadListener, OverlayCallback
{
    /**
     * Static, so only one online font request runs across all instances. It is cleared only in
     * onFontListLoaded.
     */
    private static boolean fontRequestPending;
    /**
     * Static, created lazily in startNextLoad, and shared by every instance.
     */
    private static DaemonPool fontManager;
    float gap;
    float itemWidth;
    float headerHeight;
    float textPadding;
    float borderWidth;
    boolean stopped;
    byte fontSize;
    String selectedFont;
    float rowHeight;
    /**
     * Holds the tiles, with index 0 the no-font tile. onPause sets it to null; draw, handleEvent,
     * refreshSelection and onResume check for that.
     */
    List<FontItem> items2;
    Paint titlePaint;
    Paint itemPaint;
    MomentumScroller scrollBar;
    /**
     * Created lazily by queueLoad. Creation is guarded by this object's monitor; adds, size reads
     * and removes are guarded by the list's own monitor.
     */
    List<PendingDraw> loadQueue;
    /**
     * While true, update2 and addLoadMsg only queue entries and do not submit.
     */
    boolean loading;
    Sprite selectSprite;
    private FontListLoader fontRequest;

    public FontListView(final LockScene lockScene, final String selectedFont) {
        super(lockScene, (byte)0);
        // These start as base units and are multiplied by textSize below; for example, textSize
        // 1.5 gives gap 4.5 and tile width 150.
        this.gap = 3.0f;
        this.itemWidth = 100.0f;
        this.headerHeight = 40.0f;
        this.textPadding = 8.0f;
        this.borderWidth = 2.0f;
        this.stopped = false;
        this.fontSize = 28;
        this.selectedFont = selectedFont;
        this.gap *= this.textSize;
        // The scaled size is truncated to int and then narrowed to byte, so it must stay within
        // 127; for example, 28 × 1.5 gives 42.
        this.fontSize = (byte)(int)(this.fontSize * this.textSize);
        this.itemWidth *= this.textSize;
        // Tiles are square: the row height equals the scaled tile width.
        this.rowHeight = this.itemWidth;
        this.textPadding *= this.textSize;
        this.borderWidth *= this.textSize;
        this.headerHeight *= this.textSize;
        this.items2 = new ArrayList<FontItem>();
        this.titlePaint = this.createPaint(-1, 24.0f);
        this.titlePaint.setTypeface(Typeface.SERIF);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);
        this.itemPaint = this.createPaint(-8288389, 10.0f);
        // A null selection becomes an empty string, so the equals calls below and in
        // refreshSelection are never made on null.
        if (this.selectedFont == null) {
            this.selectedFont = "";
        }
        // Every tile shares the row's y: margin minus itemHeight, rowHeight and two gaps.
        final FontItem fontItem = new FontItem(this, this.gap, this.margin - this.itemHeight - this.rowHeight - this.gap * 2.0f, this.titlePaint, this.itemPaint, 0L, null, null, null);
        fontItem.setSelected(true);
        this.items2.add(fontItem);
        // relayout reassigns x positions by list index and reruns refreshSelection, which
        // overrides setSelected calls made before it.
        this.relayout();
        // File.list returns null when the path is not a readable directory, hence the check.
        final String[] list = FlockerUtils.getOrCreateDir("/DockLock_Full/Scene1/Fonts/").list();
        if (list != null) {
            final int size = this.items2.size();
            final int length = list.length;
            // startX counts the tiles already present, but relayout after each add places tiles by
            // list index, so files the filter skips leave no gap.
            final float startX = this.gap + size * (this.itemWidth + this.gap * 2.0f);
            for (int i = 0; i < length; ++i) {
                final String fileName = list[i];
                // Case-sensitive, and ".ttf" must come after at least one character and end the
                // name.
                if (fileName.lastIndexOf(".ttf") > 0 && fileName.endsWith(".ttf")) {
                    final FontItem fontItem2 = new FontItem(this, startX + i * (this.itemWidth + this.gap * 2.0f), this.margin - this.itemHeight - this.rowHeight - this.gap * 2.0f, this.titlePaint, this.itemPaint, 0L, null, fileName, null);
                    // Matches on the bare file name, not on a path.
                    if (this.selectedFont.equals(fileName)) {
                        fontItem2.setSelected(true);
                    }
                    this.items2.add(fontItem2);
                    this.relayout();
                }
            }
        }
        this.scrollBar = new MomentumScroller();
        // The scroller spans keyInset wide and the band from the tiles' y to margin - itemHeight.
        this.scrollBar.setBounds(new RectF(0.0f, this.margin - this.itemHeight - this.rowHeight - this.gap * 2.0f, this.keyInset, this.margin - this.itemHeight));
        this.scrollBar.setListener(this);
        // Sets the scroll limit now that the local tiles exist.
        this.onEmpty();
        final DiyPrefs diyPrefs = new DiyPrefs(FLockerApp.appContext);
        // Online and more than a day since the last request: one background request, whose result
        // arrives in onFontListLoaded. If another instance's request is pending, or in any other
        // case, the local font table is used.
        if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
            // the online font list is requested at most once a day
            if (System.currentTimeMillis() - diyPrefs.getLastRequestTime() > 86400000L) {
                if (!FontListView.fontRequestPending) {
                    // The flag is set before the thread starts, so an instance built meanwhile
                    // falls back to loadFonts.
                    FontListView.fontRequestPending = true;
                    (this.fontRequest = new FontListLoader("")).setListener(this);
                    new Thread(this.fontRequest, "DiyFontRequest").start();
                }
                else {
                    this.loadFonts();
                }
            }
            else {
                this.loadFonts();
            }
        }
        else {
            this.loadFonts();
        }
        diyPrefs.flush();
        this.selectSprite = TextureLoader.loadTexture("IMAGES/ui_item_select.png");
    }

    /**
     * Synchronized on this instance so two callers cannot both create the list; the add then locks
     * the list itself, which startNextLoad also locks.
     */
    private synchronized void queueLoad(final PendingDraw pendingDraw) {
        if (this.loadQueue == null) {
            this.loadQueue = new ArrayList<PendingDraw>();
        }
        synchronized (this.loadQueue) {
            this.loadQueue.add(pendingDraw);
        }
        if (AppFeatures.debugLog) {
            FileLogger.debug("msg", "addLoadMsg msg size:" + this.loadQueue.size());
        }
    }

    private void loadFontList(final List<FontData> list) {
        // The list is handled on the task executor, not on the caller's thread.
        TaskExecutor.execute(new FontListLoadTask(this, list, this));
    }

    final void onEmpty() {
        final int size = this.items2.size();
        if (this.scrollBar != null) {
            final MomentumScroller scrollBar = this.scrollBar;
            // With four or more tiles the scroll limit is total width minus keyInset, not below 0. For example,
            // at width 150 and gap 4.5 each tile takes 159, so 5 tiles give 795 and a keyInset of
            // 720 gives 75.
            if (size >= 4) {
                this.scrollBar.setTopBound(Math.max(0.0f, size * (this.itemWidth + this.gap * 2.0f) - this.keyInset), true);
            }
            else {
                this.scrollBar.setTopBound(0.0f, false);
            }
        }
    }

    /**
     * Marks exactly the tiles whose TTF name equals selectedFont. Any exception, for example
     * ConcurrentModificationException if items2 changes during the loop, is printed and ends the
     * pass.
     */
    final void refreshSelection() {
        try {
            if (this.items2 != null) {
                for (final FontItem fontItem : this.items2) {
                    fontItem.setSelected(this.selectedFont.equals(fontItem.getTtfName()));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadFonts() {
        this.loadFontList(FontTable.listFonts(FLockerApp.appContext));
    }

    /**
     * A null queue and an empty queue both count as empty.
     */
    private synchronized boolean isLoadQueueEmpty() {
        return this.loadQueue == null || this.loadQueue.size() == 0;
    }

    private void startNextLoad() {
        if (!this.isLoadQueueEmpty()) {
            if (FontListView.fontManager == null) {
                FontListView.fontManager = new DaemonPool(1, 4);
            }
            // The size is read again under the list lock before one entry is removed.
            int size;
            synchronized (this.loadQueue) {
                size = this.loadQueue.size();
            }
            if (size != 0) {
                final TaskArgs taskArgs = new TaskArgs();
                synchronized (this.loadQueue) {
                    taskArgs.payload = this.loadQueue.remove(0);
                }
                // The task name reports how many entries are left after the removal; a
                // FontQueueListener for this view goes with the task.
                FontListView.fontManager.submit(taskArgs, "startLoads " + this.loadQueue.size(), new FontQueueListener(this));
            }
        }
    }

    /**
     * Tile i is placed at gap + i × (itemWidth + 2·gap); for example, with width 150 and gap 4.5
     * the tile at i = 2 starts at 4.5 + 2 × 159 = 322.5.
     */
    final void relayout() {
        for (int size = this.items2.size(), i = 0; i < size; ++i) {
            this.items2.get(i).updateBounds(this.gap + i * (this.itemWidth + this.gap * 2.0f), this.margin - this.itemHeight - this.rowHeight - this.gap * 2.0f);
        }
        this.refreshSelection();
    }

    @Override
    public final void update2() {
        super.update2();
        // At most one queued entry is submitted per update2 call.
        if (!this.isLoadQueueEmpty() && !this.loading) {
            this.startNextLoad();
        }
        if (this.items2 != null && this.items2.size() > 0 && this.scrollBar != null) {
            this.scrollBar.animateStep();
        }
    }

    /**
     * Two indices read a time font name, -100 reads the secondary text, and any other index except
     * -1 reads the item string stored under that index; -1 keeps the current selection. Settings
     * are closed after the read.
     */
    @Override
    public final void setIndex(final int index) {
        this.index = index;
        final LockSettings lockSettings = new LockSettings();
        if (index == 9033) {
            this.selectedFont = lockSettings.getTimeFontName(9033);
            this.refreshSelection();
        }
        else if (index == 9034) {
            this.selectedFont = lockSettings.getTimeFontName(9034);
            this.refreshSelection();
        }
        else if (index == -100) {
            this.selectedFont = lockSettings.getSecondaryText();
            this.refreshSelection();
        }
        else if (index != -1) {
            this.selectedFont = lockSettings.getItemString(index);
            this.refreshSelection();
        }
        lockSettings.close();
    }

    public final void addLoadMsg(final String text, final Paint paint, final TextLabel textLabel) {
        final PendingDraw pendingDraw = new PendingDraw(this, (byte)0);
        pendingDraw.paint = paint;
        pendingDraw.text = text;
        pendingDraw.hint = textLabel;
        // Submits at once only when nothing is queued and nothing is loading; otherwise the entry
        // waits for update2.
        if (this.isLoadQueueEmpty() && !this.loading) {
            this.queueLoad(pendingDraw);
            this.startNextLoad();
        }
        else {
            this.queueLoad(pendingDraw);
        }
    }

    /**
     * imageUrl is matched against each tile's image URL, and every match loads fileName.
     */
    @Override
    public final void onFileDownloaded(final String fileName, final String imageUrl) {
        for (final FontItem fontItem : this.items2) {
            if (imageUrl.equals(fontItem.getImageUrl())) {
                fontItem.loadImage(fileName);
            }
        }
    }

    /**
     * The request time is stored only when a result arrives, so the daily check counts from the
     * last answer; the pending flag is cleared last.
     */
    @Override
    public final void onFontListLoaded(final List<FontData> list) {
        this.loadFontList(list);
        final DiyPrefs diyPrefs = new DiyPrefs(FLockerApp.appContext);
        diyPrefs.setLastRequestTime(System.currentTimeMillis());
        diyPrefs.flush();
        FontListView.fontRequestPending = false;
    }

    @Override
    public final void draw(final GL10 gl10, final GlCanvas glCanvas) {
        super.draw(gl10, glCanvas);
        if (this.items2 != null && this.items2.size() > 0) {
            // One backing band lies behind the row, reaching two gaps beyond the first tile's top
            // and bottom.
            glCanvas.fillRect(gl10, 0.0f, this.keyInset, this.items2.get(0).bounds.top - this.gap * 2.0f, this.items2.get(0).bounds.bottom + this.gap * 2.0f, 2130706432);
            final Iterator<FontItem> iterator = this.items2.iterator();
            while (iterator.hasNext()) {
                iterator.next().draw(gl10, glCanvas);
            }
        }
    }

    @Override
    public final boolean onKeyDown2(final int keyCode, final KeyEvent keyEvent) {
        return super.onKeyDown2(keyCode, keyEvent);
    }

    @Override
    public final boolean handleEvent(final TouchTracker touchTracker) {
        final boolean superHandled = super.handleEvent(touchTracker);
        boolean scrolled = false;
        if (this.items2 != null && this.items2.size() > 0 && this.scrollBar != null) {
            scrolled = this.scrollBar.onTouchEvent(touchTracker);
        }
        boolean handled = superHandled;
        // Tiles get the touch only when the base scene did not take it and the scroller returned
        // true; every tile is asked, with no early stop.
        if (!superHandled && scrolled) {
            final Iterator<FontItem> iterator = this.items2.iterator();
            while (iterator.hasNext()) {
                handled = (iterator.next().onTouch(touchTracker) || handled);
            }
        }
        // Selection is recomputed from selectedFont after every event.
        this.refreshSelection();
        // Returns true whenever the scroller took the event, even if no tile did.
        return handled || scrolled;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.fontRequest != null) {
            this.fontRequest.setListener(this);
        }
        if (this.items2 != null) {
            final Iterator<FontItem> iterator = this.items2.iterator();
            while (iterator.hasNext()) {
                // Runs once for every tile kept in items2.
                FontItem.resetHints(iterator.next());
            }
        }
        // FontLoadTask reads the selection from settings again, off the calling thread.
        TaskExecutor.execute(new FontLoadTask(this));
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.fontRequest != null) {
            this.fontRequest = null;
        }
        // After this, items2 stays null, and draw, touch handling and refreshSelection skip their
        // tile work.
        if (this.items2 != null && this.items2.size() > 0) {
            final Iterator<FontItem> iterator = this.items2.iterator();
            while (iterator.hasNext()) {
                iterator.next().release();
            }
            this.items2 = null;
        }
        if (this.selectSprite != null) {
            this.selectSprite.recycle();
            this.selectSprite = null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onStart() {
        this.stopped = false;
    }

    @Override
    public final void onStop() {
        this.stopped = true;
    }

    static {
        FontListView.fontRequestPending = false;
    }
}
