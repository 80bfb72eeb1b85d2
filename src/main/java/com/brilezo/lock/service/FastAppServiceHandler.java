package com.brilezo.lock.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.fastapp.FastAppActivity;
import com.brilezo.lock.fastapp.FastAppSprite;

/**
 * 用于响应消息的Handler
 */

final class FastAppServiceHandler extends Handler {
    /**
     * outer bounds class instance
     */
    final FastAppService service;

    FastAppServiceHandler(FastAppService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (service.dockView == null) {
                    service.dockView = new FastAppTouchView(this, this.service,
                            GlobalParam.widthScale, GlobalParam.heightScale);
                    service.dockView.enableDrag();
                    service.dockView.disableScroll();
                    FastAppSprite sprite = new FastAppSprite(service.dockView);
                    service.dockView.setController(sprite);
                    FastAppService.addWindowView(this.service, service.dockView);
                }
                FastAppService.hideDockAndRefresh(this.service);
                return;
            case 200:
                Intent startBoxAppIntent = new Intent(this.service, FastAppActivity.class);
                startBoxAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.service.startActivity(startBoxAppIntent);
                } catch (Throwable t) {
                    return;
                }
                return;
            case 300:
                if (FastAppActivity.instance != null) {
                    FastAppActivity.instance.finish();
                }
                return;
            default:
                return;
        }
    }
}
