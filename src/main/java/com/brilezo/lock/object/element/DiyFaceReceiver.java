/*
 * Forwards the DIY face loading broadcast to its face: it always copies the "Resume" extra into
 * resumed, even when the broadcast is meant for another face, but calls loadSprite only when the
 * "id" extra equals faceId.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DiyFaceReceiver extends BroadcastReceiver {
    final DiyFace face;

    DiyFaceReceiver(DiyFace diyFace) {
        super();
        this.face = diyFace;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.brilezo.lock.diy.face.loading")) {
                long id = intent.getLongExtra("id", 0L);
                face.resumed = intent.getBooleanExtra("Resume", false);
                if (this.face.faceId == id) {
                    this.face.loadSprite();
                }
            }
        } catch (Exception e) {
        }
    }
}
