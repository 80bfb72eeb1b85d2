/*
 * Listener for a waterfall list: items added or removed, load start and end, scroll position and
 * refresh.
 */
package com.brilezo.lock.object.callback;

import com.brilezo.lock.object.functional.waterfallsflow.WaterfallItem;

public interface WaterfallCallback {
    /** item add callback*/
    void onItemAdded(WaterfallItem item);
    void onLoadStart();
    void onLoadEnd();
    void onItemRemoved(WaterfallItem item);
    void onScroll(float y);
    void onRefresh();
}
