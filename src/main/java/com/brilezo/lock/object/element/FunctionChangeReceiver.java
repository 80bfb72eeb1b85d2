/*
 * Listens for the function-selection-change broadcast and makes the owning edge container rebuild
 * its visible tool list. If no tools remain after that, it clears the container's pending
 * first-show, start-animation and tip flags so no hint is drawn.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FunctionChangeReceiver extends BroadcastReceiver {
    final FunctionEdgeContainer container;

    FunctionChangeReceiver(FunctionEdgeContainer container) {
        this.container = container;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null action makes equals throw; that and any other exception is printed and swallowed.
        try {
            String action = intent.getAction();
            if (action.equals("com.brilezo.lock.function.change")) {
                container.rebuildVisibleItems();

                // 没有工具可显示，不再提示
                if (container.visibleItems == null || container.visibleItems.size() == 0) {
                    container.firstShowPending = false;
                    container.startAnimPending = false;
                    container.tipPending = false;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
