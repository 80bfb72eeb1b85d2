package com.brilezo.lock.service;

import android.content.Context;

import com.telmerex.lib.locker.view.BaseView;
import com.brilezo.lock.config.GlobalParam;

final class FastAppTouchView extends BaseView {
    /**
     * outer bounds class instance
     */
    final FastAppServiceHandler handler2;

    FastAppTouchView(FastAppServiceHandler fastAppServiceHandler2, Context context,
                            float widthScale, float heightScale) {
        super(context, widthScale, heightScale);
        handler2 = fastAppServiceHandler2;
    }

    @Override
    public final void dragTo(float x, float y) {
        super.dragTo(x, y);
        int dragX = (int) x;
        int dragY = (int) y;
        if (dragX == 0 || dragX
                == GlobalParam.minScreenSize - handler2.service.dockWidth) {
            FastAppService.saveDockPosition(handler2.service, dragX, dragY);
        }
    }
}
