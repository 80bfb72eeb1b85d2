/*
 * Renders a queued DiyWordState into a new text texture on the DaemonPool worker, swaps it into
 * the word, invalidates the old texture, and recomputes the owner layer's bounds.
 */
package com.brilezo.lock.object.functional;

import com.taltenia.TextTexture;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class LoadCallback implements TaskHandler {
    final DiyItemLayer owner;

    LoadCallback(DiyItemLayer layer) {
        this.owner = layer;
    }

    @Override
    public final void handle(TaskArgs args) {
        try {
            owner.loading = true;
            // Only the newest queued request is rendered; older ones are dropped.
            DiyWordState forBitmap;
            if (owner.pendingLoads.size() > 0) {
                forBitmap = owner.pendingLoads.get(owner.pendingLoads.size() - 1);
                owner.pendingLoads.clear();
            } else {
                // Falls back to the entry that submitNextLoad removed when nothing newer is
                // queued.
                forBitmap = (DiyWordState) args.payload;
            }
            TextTexture existTexture = forBitmap.word.textDrawable;
            forBitmap.word.textDrawable = forBitmap.word.createTextBitmap(forBitmap.text, forBitmap.fontName, forBitmap.scale, forBitmap.alignment, forBitmap.color, forBitmap.size, forBitmap.angle, forBitmap.mode);
            if (existTexture != null) {
                existTexture.invalidate();
            }
            owner.onTransformChanged();
            try {
                // Short pause between renders.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even on failure so addItem can submit again.
            owner.loading = false;
        }
    }

}
