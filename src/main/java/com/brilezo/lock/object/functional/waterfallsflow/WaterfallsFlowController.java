/*
 * Runs a scrollable two-column article feed, optionally headed by a banner item, drawn through
 * GL10, and shows a full-screen message instead when there is nothing to list. The byte state
 * selects the mode: 1 draws the items with a hint line below them, while 2, 3 and 4 draw a wrapped
 * message chosen in setState. reset keeps items aligned, drops the oldest batch once three are
 * held, and starts a SceneLoader fetch when the scroll nears slideLimit. WaterfallsFlowListener
 * passes fetched lists to addArticles, and WaterfallsFlowRequestCallback changes the mode on
 * completion or error. Each addArticles call is recorded as one batch in itemCounts and
 * itemHeights, which reset uses for trimming.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ArticleListCallback;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.sync.SceneLoader;
import com.brilezo.lock.sync.UserLoginManager;
import com.telmerex.feed.dtd.data.ArticleData;
import com.telmerex.feed.dtd.result.ArticleListResult;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.taltenia.text.TextLabel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class WaterfallsFlowController extends WaterfallItem {
    /**
     * Mode: 1 lists articles, 2 shows the not_message text, 3 the not_wifi text and 4 the not_conn
     * text. This code changes it only through setState, so enabled and messageLines stay in step
     * with it.
     */
    byte state;
    /**
     * True while a fetch is in flight, and reset sends nothing while it is set; setState(1),
     * resetLoading and a non-empty result in WaterfallsFlowListener clear it.
     */
    boolean loading;
    List<WaterfallsFlowItem> items;

    private float titleSize = 18f;
    private float topMargin = 30f;
    private float messageSize = 16f;
    private float messageOffset = 344f;
    private float lineSpacing = 5f;
    private int colorIndex;
    private Paint hintPaint;
    private Paint messagePaint;
    private TextLabel[] messageLines;
    private TextLabel hintText;
    /**
     * Distance from baseY to the bottom of the item placed last, padding included; addArticles
     * recomputes it and reset lowers it when it drops a batch.
     */
    private float contentHeight;
    /**
     * Parallel to itemHeights: entry k holds how many items the k-th kept addArticles call added,
     * so reset can remove the oldest batch as one unit.
     */
    private List<Integer> itemCounts;
    private List<Float> itemHeights;
    /**
     * Indexed by loadHintText: 0 while loading, 1 after a failed fetch, 2 when a fetch returns no
     * articles; callers pass these indices, so the order must stay.
     */
    private static final int[] hintStringIds = {
            R.string.waterfalls_loading,
            R.string.waterfalls_load_error,
            R.string.waterfalls_end_over,
    };
    /**
     * Set after each batch so reset moves the items back to baseY; reset clears it once baseY is
     * at or above minY.
     */
    private boolean needsLayout;
    private ArticleListCallback listener = new WaterfallsFlowListener(this);

    /**
     * checkNetworkState runs last because setState needs messagePaint and its mode-1 branch reads
     * the already scaled topMargin.
     */
    public WaterfallsFlowController(float scale, float screenHeight) {
        this.scale = scale;
        defaultHeight = screenHeight;
        height = defaultHeight;

        titleSize *= this.scale;
        topMargin *= this.scale;
        messageSize *= this.scale;
        messageOffset *= this.scale;
        lineSpacing *= this.scale;

        hintPaint = DrawUtil.createPaint(titleSize, Color.WHITE);
        messagePaint = DrawUtil.createPaint(messageSize, Color.WHITE);
        items = new ArrayList<WaterfallsFlowItem>();
        itemCounts = new ArrayList<Integer>();
        itemHeights = new ArrayList<Float>();

        checkNetworkState();
    }

    /**
     * Only items of type 3 take a background color, handed out in rotation: with the eight colors,
     * the ninth such item gets index 0 again. Returns null and logs when value is null.
     */
    private WaterfallsFlowItem createItem(ArticleData value, byte alignment, float scale, float top) {
        WaterfallsFlowItem item = null;
        if (value != null) {
            item = new WaterfallsFlowItem(value.getPichttp(), value.getTitle(),
                    value.getWords(), value.getId(), value.getPicHeight(), value.getLikes(),
                    (byte) value.getMode(), alignment, scale, top);
            if (item.itemType == 3) {
                item.setColor(colorIndex++);
                if (colorIndex >= WaterfallsFlowItem.colors.length) {
                    colorIndex = 0;
                }
            }
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.error("FL.MEleWaterFallsFlowController", "ArticleData data  NULL ");
            }
        }
        return item;
    }

    /**
     * Articles are keyed by column letter plus a running index, such as "L0", "L1" on the left and
     * "R0", "R1" on the right; flag true selects "L". A missing key gives null, and addArticles
     * treats that as the end of that column.
     */
    private static ArticleData findArticle(Map<String, ArticleData> map, boolean flag, int id) {
        String prefix = !flag ? "R" : "L";
        return map.containsKey(prefix + id) ? map.get(prefix + id) : null;
    }

    /**
     * enabled is true only in mode 1. Mode 1 clears loading; modes 2, 3 and 4 replace the message
     * lines with their string; any other value is only stored.
     */
    final void setState(byte state) {
        enabled = state == 1;
        switch (state) {
            case 1:
                loading = false;
                break;
            case 2:
            case 3:
            case 4:
                int hintMsgId;
                if (state == 2) {
                    hintMsgId = R.string.waterfalls_flow_not_message;
                } else if (state == 4) {
                    hintMsgId = R.string.waterfalls_flow_not_conn;
                } else {
                    hintMsgId = R.string.waterfalls_flow_not_wifi;
                }
                setMessage(FLockerApp.appContext.getString(hintMsgId));
                break;
        }
        this.state = state;
    }

    private void setMessage(String message) {
        if (messageLines != null && messageLines.length != 0) {
            TextLabel[] lines;
            int count = (lines = messageLines).length;
            for (int i = 0; i < count; i++) {
                TextLabel drawable = lines[i];
                if (drawable != null) {
                    drawable.release();
                }
            }
            messageLines = null;
        }

        messageLines = DrawUtil.layoutText(message, messagePaint,
                GlobalParam.minScreenSize, 2);
    }

    /**
     * The old hint is released first, so a type past the table's end leaves no hint at all.
     */
    final void loadHintText(byte type) {
        if (hintText != null) {
            hintText.release();
            hintText = null;
        }

        if (type >= hintStringIds.length) {
            if (AppFeatures.debugLog) {
                FileLogger.info("FL.MEleWaterFallsFlowController", "加载瀑布流文字数组越界， mode = " + type);
            }
        } else {
            String message = FLockerApp.appContext.getString(hintStringIds[type]);
            hintText = new TextLabel();
            hintText.setText(message, hintPaint);
        }
    }

    /**
     * Picks mode 4 when isNetworkAvailable fails, 3 when it passes but isNetworkConnected fails,
     * and 1 otherwise. Mode 1 also sets the scroll limit to topMargin and shows the loading hint.
     */
    private void checkNetworkState() {
        if (!AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
            setState((byte) 4);
        } else if (!AppUtils.isNetworkConnected(FLockerApp.appContext)) {
            setState((byte) 3);
        } else {
            setState((byte) 1);
        }

        if (state == 1) {
            slideLimit = topMargin;
            enabled = true;
            loadHintText((byte) 0);
        }
    }

    final void resetLoading() {
        notifyScroll(topMargin);
        loading = false;
    }

    /**
     * Appends one fetched batch below the current content. A banner with a non-zero id goes first
     * and pushes both columns down to its bottom. Articles then fill the left and right columns
     * independently, each starting at the bottom of the previous item in its column. The batch's
     * count and added height are then recorded and slideLimit is recomputed. An exception is
     * printed, and any items added before it stay in the list.
     */
    public final void addArticles(ArticleListResult result) {
        try {

            if (AppFeatures.debugLog) {
                FileLogger.info("FL.MEleWaterFallsFlowController",
                        "addWaterfallsFlowList ");
            }

            if (result == null || items == null) {
                return;
            }

            float startPosY = 0.0f;
            // An empty list starts at baseY plus contentHeight; otherwise the batch starts at the
            // padded bottom of the item added last.
            if (items.size() == 0) {
                startPosY = baseY + contentHeight;
            } else {
                startPosY = items.get(items.size() - 1).getHeight();
            }

            int i = 0;
            float rightTop = startPosY;
            if (result.getBanner() != null
                    && result.getBanner().getId() != 0L) {
                WaterfallsFlowItem bannerItem = createItem(
                        result.getBanner(), (byte) 2, scale,
                        startPosY);
                if (bannerItem != null) {
                    items.add(bannerItem);
                    rightTop = bannerItem.getHeight();
                    i++;
                }
            }

            Map<String, ArticleData> map = result.getArticles();
            if (map != null) {
                int size = map.size();
                if (size != 0) {
                    int rightIndex = 0;
                    int leftDone = 0;
                    int rightDone = 0;
                    int leftIndex = 0;
                    float leftTop = rightTop;
                    // Left and right articles are taken in turn; once one side runs out, only the other is read
                    for (int index = 0; index < size; index++) {
                        ArticleData articleData = null;
                        boolean bLeft = true;
                        // Even indices read the left column and odd ones the right while both
                        // columns last. A miss undoes the index step, so index counts only the
                        // articles read. Example with L0, L1, L2 and R0: 0 reads L0, 1 reads R0, 2
                        // reads L1, 3 misses R1 and is retried as 3, reading L2.
                        if (((0 == rightDone) && ((0 != leftDone) || (0 != index % 2)))) {
                            articleData = findArticle(map, false, rightIndex);
                            bLeft = false;
                            if (articleData == null) {
                                rightDone = 1;
                                index--;
                                continue;
                            }
                            rightIndex++;
                        } else {
                            articleData = findArticle(map, true, leftIndex);
                            bLeft = true;
                            if (articleData == null) {
                                leftDone = 1;
                                index--;
                                continue;
                            }
                            leftIndex++;
                        }
                        float itemTop = bLeft ? leftTop : rightTop;
                        WaterfallsFlowItem item = createItem(articleData,
                                bLeft ? (byte) 0 : (byte) 1,
                                scale, itemTop);
                        if (item != null) {
                            if (bLeft) {
                                leftTop = item.getHeight();
                            } else {
                                rightTop = item.getHeight();
                            }
                            i++;

                            items.add(item);
                        } else {
                            if (AppFeatures.debugLog) {
                                FileLogger.error(
                                        "FL.MEleWaterFallsFlowController",
                                        bLeft ? "左"
                                                : "右侧数据异常, value = "
                                                + (articleData == null ? "NULL"
                                                : articleData.getId()));
                            }
                        }
                    }
                } else {
                    if (AppFeatures.debugLog)
                        FileLogger.error("FL.MEleWaterFallsFlowController",
                                "返回左右列表 map size = 0 ！");
                }
            }

            // Measured from the item placed last, whichever column it is in.
            float addedHeight = 0.0f;
            float newContentHeight = 0.0f;
            float lastPadding = 0.0f;
            if (items != null && items.size() != 0) {
                int lastIndex = items.size() - 1;
                lastPadding = (items.get(lastIndex)).paddingBottom;
                float lastBottom = (items.get(lastIndex)).getHeight();
                newContentHeight = lastBottom - baseY;
                addedHeight = lastBottom - startPosY;
            }
            contentHeight = newContentHeight;
            // A batch is recorded even when it added nothing, as count 0 and height 0, which keeps
            // both lists the same length.
            itemCounts.add(Integer.valueOf(i));
            itemHeights.add(Float.valueOf(addedHeight));

            // Example: content 2000, height 1280, topMargin 30 and bottom padding 16 give 2000 -
            // 1280 + 30 - 16 = 734.
            this.slideLimit = contentHeight - height + topMargin - lastPadding;

            if (AppFeatures.debugLog) {
                FileLogger.info("FL.MEleWaterFallsFlowController",
                        "addWaterfallsFlowList mScrollMaxHeight =  " + slideLimit);
            }

            notifyChanged();
            needsLayout = true;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        float f = baseY;
        switch (state) {
            case 1:
                if (items != null && items.size() != 0) {
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        WaterfallsFlowItem item = items.get(i);
                        if (item != null) {
                            item.draw(gl, canvas, scrollY);
                            f = item.getHeight() - item.paddingBottom;
                        }
                    }
                }

                if (hintText != null) {
                    hintText.draw(gl, canvas, GlobalParam.minScreenSize / 2, f + scrollY, 17);
                }
                break;
            case 2:
            case 3:
            case 4:
                f += messageOffset;
                if (messageLines != null && messageLines.length != 0) {
                    TextLabel[] labels = messageLines;
                    for (TextLabel label : labels) {
                        label.draw(gl, canvas, GlobalParam.minScreenSize / 2, f, 17);
                        f += label.getHeight() + lineSpacing;
                    }
                }
                break;
        }
    }

    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        switch (state) {
            case 1:
                if (items == null || items.size() == 0) {
                    break;
                }
                Iterator<WaterfallsFlowItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    WaterfallsFlowItem item = iterator.next();
                    if (item != null && item.onClick(touchTracker, -scrollY)) {
                        return true;
                    }
                }
                break;
            case 3:
                if (touchTracker.getStartPos().y >= baseY && touchTracker.isDisabled() && !touchTracker.isDragging()) {
                    setState((byte) 1);
                }
                break;
            case 4:
                if (touchTracker.getStartPos().y >= baseY && touchTracker.isDisabled() && !touchTracker.isDragging()) {
                    checkNetworkState();
                }
                break;
        }
        return false;
    }

    @Override
    public final void reset() {
        switch (state) {
            case 1:
                if (needsLayout) {
                    needsLayout = !(baseY <= minY);

                    int j = items.size();
                    if (j != 0) {
                        // scrollBy subtracts, so a first item at 120 with baseY 100 gives 20 and
                        // moves every item up by 20.
                        float distance = items.get(0).posY - baseY;
                        if (distance != 0.0f) {
                            for (int k = 0; k < j; k++) {
                                items.get(k).scrollBy(distance);
                            }
                        }
                    }
                }

                if (itemCounts != null && itemCounts.size() >= 3) {
                    float offsetX = -getTop();
                    // The oldest batch goes once the distance scrolled past minY reaches its
                    // recorded height.
                    if ((minY + offsetX) >= itemHeights.get(0).floatValue()) {
                        if (AppFeatures.debugLog)
                            FileLogger.info("FL.MEleWaterFallsFlowController", "removeItem");

                        int i = (itemCounts.get(0)).intValue();
                        offsetX = itemHeights.get(0).floatValue();
                        // Batches are appended in order, so the oldest batch is the first count
                        // items; removing from the highest index down keeps the lower indices
                        // valid.
                        for (int k = i - 1; k >= 0; k--) {
                            WaterfallsFlowItem removed = items.get(k);
                            items.remove(k);
                            removed.release();
                        }

                        i = items.size();
                        if (i != 0) {
                            // The remaining items move up by the dropped height, and
                            // contentHeight, slideLimit and scrollY change by the same amount, so
                            // drawn positions stay put.
                            for (int k = 0; k < i; k++) {
                                items.get(k).scrollBy(offsetX);
                            }
                        }
                        itemCounts.remove(0);
                        itemHeights.remove(0);
                        float f = contentHeight - offsetX;
                        contentHeight = f;
                        slideLimit = (slideLimit - offsetX);
                        scrollY = (scrollY + offsetX);

                        if (AppFeatures.debugLog) {
                            FileLogger.info("FL.MEleWaterFallsFlowController",
                                    "removeItem mScrollMaxHeight =  " + slideLimit);
                        }

                        notifyScroll(offsetX);
                    }
                } else if ((-getRelativeTop() >= (slideLimit - topMargin)
                        || (items.size() == 0 && getTop() < GlobalParam.usableHeight))
                        && !loading) {
                    if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
                        loading = true;
                        if (AppFeatures.debugLog) {
                            FileLogger.info("FL.MEleWaterFallsFlowController", "waterfallsFlowHttpSend send");
                        }

                        AccountPrefs accountPrefs = new AccountPrefs(FLockerApp.appContext);
                        String userId = accountPrefs.getUserId();
                        accountPrefs.flush();
                        // With no stored user id, nothing is sent: the view switches to mode 4 and
                        // UserLoginManager is asked to check the connection.
                        if (TextUtils.isEmpty(userId)) {
                            if (AppFeatures.debugLog) {
                                FileLogger.info("FL.MEleWaterFallsFlowController", "waterfallsFlowHttpSend send userId null");
                            }
                            setState((byte) 4);
                            UserLoginManager.getInstance().checkConnection();
                            return;
                        }

                        if (AppFeatures.debugLog) {
                            FileLogger.info("FL.MEleWaterFallsFlowController", "waterfallsFlowHttpSend send mIsLoading =" + loading);
                        }
                        loadHintText((byte) 0);
                        // listener receives the articles, and the request callback handles
                        // completion and errors.
                        SceneLoader.fetchSceneWithOption(FLockerApp.appContext, userId, listener,
                                new WaterfallsFlowRequestCallback(this));
                    } else {
                        // With no network, the load-error string is shown as a toast and
                        // resetLoading lets a later pass try again.
                        DialogHelper.showToast(FLockerApp.appContext, FLockerApp.appContext.getString(R.string.waterfalls_load_error));
                        resetLoading();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void release() {
        listener = null;
        setMessage(null);
        if (items != null && items.size() != 0) {
            for (WaterfallsFlowItem item : items) {
                if (item != null) {
                    item.release();
                }
            }
            items = null;
        }
        hintPaint = null;
        if (hintText != null) {
            hintText.release();
            hintText = null;
        }
    }

    @Override
    public final float getSlideLimit() {
        return slideLimit;
    }

    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
