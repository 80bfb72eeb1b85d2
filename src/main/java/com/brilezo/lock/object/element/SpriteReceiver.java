/*
 * Receives lock broadcasts for one DiySprite and changes its shared state directly. show_lock
 * resets it to its idle action, close_feedback ends the say state, and stop.sound pauses its
 * sounds.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收器
 *
 */
final class SpriteReceiver extends BroadcastReceiver {
    
    final DiySprite sprite;
    
    SpriteReceiver(DiySprite sprite) {
        this.sprite = sprite;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // Exceptions are caught so that a sprite that has been released cannot break the
            // broadcast.
            if ("com.brilezo.show_lock".equals(intent.getAction())) {
                if (sprite.spritePlayer != null) {
                    sprite.actionChosen = false;
                    if (sprite.sayingActive) {
                        sprite.spritePlayer.setAction(sprite.alternateActionId);
                    } else {
                        sprite.spritePlayer.setAction(sprite.defaultActionId);
                    }
                }
            } else if ("com.brilezo.close_feedback".equals(intent.getAction())) {
                sprite.sayingActive = false;
            } else if ("com.brilezo.lock.sprite.stop.sound".equals(intent.getAction())) {
                sprite.pauseSounds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
