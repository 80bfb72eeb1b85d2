/*
 * Applies a queued hint-text update to its label. When owner.loadQueue holds entries, only the
 * newest is used and the rest are discarded. owner.loading stays true for the whole update and the
 * short pause that follows, and is cleared in the finally block.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class FontQueueListener implements TaskHandler {
    final FontListView owner;

    FontQueueListener(FontListView owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TaskArgs args) {
        try {
            this.owner.loading = true;
            PendingDraw draw;
            FontListView view = this.owner;
            // only the newest queued update is applied
            synchronized (view.loadQueue) {
                if (view.loadQueue.size() > 0) {
                    draw = view.loadQueue.get(view.loadQueue.size() - 1);
                    view.loadQueue.clear();
                } else {
                    // With an empty queue, the update carried in the task's own payload is applied
                    // instead.
                    draw = (PendingDraw) args.payload;
                }
            }
            draw.hint.setText(draw.text, draw.paint);
            try {
                // Pauses 50 ms; loading remains true during this pause, because it is cleared only
                // in finally.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // ignored
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            this.owner.loading = false;
        }

    }
}
