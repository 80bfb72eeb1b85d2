package com.brilezo.lock.object.unlock;

import android.graphics.Paint;
import android.text.TextUtils;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.resource2.SceneResources;

/**
 * Rebuilds the word textures of every button of a DiyButtonScene with a new word colour, size and
 * font. The payload is the queued ElementConfig: slot is the colour, delay the text size, fileName
 * the DIY font (empty keeps the default typeface) and clips the buttons' textures, in button
 * order. reloading is set while it runs, so draw starts no other load meanwhile.
 */
final class ElementLoadCallback implements TaskHandler {

    final DiyButtonScene owner;

    ElementLoadCallback(DiyButtonScene owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TaskArgs args) {
        owner.reloading = true;
        try {
            ElementConfig config = (ElementConfig) args.payload;
            Paint paint = DrawUtil.createScaledPaint(config.slot, config.delay, false, false, 1);
            // The words keep the alpha the scene script gave them.
            if (owner.paint != null) {
                paint.setAlpha(owner.paint.getAlpha());
            }
            if (!TextUtils.isEmpty(config.fileName)) {
                paint.setTypeface(SceneResources.loadDiyTypeface(config.fileName));
            }
            owner.paint = paint;
            for (int i = 0; i < config.clips.length; i++) {
                config.clips[i].setText(owner.buttons[i].path, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            owner.reloading = false;
        }
    }
}
