/*
 * Reacts to the scene DIY replace broadcast by reloading the owning ripple element's image: waves
 * are cleared, the stored element is looked up by the owner's group and type, the old image is
 * released, and the scape is loaded again.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.lib.locker.object.json.JsonElement;

final class DiyReplaceReceiver extends BroadcastReceiver {

    final RippleScapeElement owner;

    DiyReplaceReceiver(RippleScapeElement rippleScapeElement) {
        this.owner = rippleScapeElement;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
			// A null action throws here and lands in the catch, which only prints the trace.
			if (intent.getAction().equals("com.brilezo.lock.scence.diy.replace")) {
				owner.clearWaves();
				JsonElement JsonElement = SceneDao.getSceneElement(FLockerApp.appContext, owner.getGroup(), owner.getObjType());
				if (JsonElement != null) {
					if (owner.currentImage != null) {
						owner.currentImage.release();
						owner.currentImage = null;
					}
					owner.setCurScapeImg(JsonElement.getCurScapeImg());
					owner.loadScape(owner.onLoadStart());
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
    }
}
