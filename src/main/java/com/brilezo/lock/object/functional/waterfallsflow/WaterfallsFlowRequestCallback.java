/*
 * Handles the outcome of the fetch that reset starts. Completion returns the controller to mode 1,
 * which clears loading and re-enables it. An error with items on screen shows the error hint under
 * them and resets loading. With no items, an error switches the view to mode 4.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class WaterfallsFlowRequestCallback implements TaskListener {
    final WaterfallsFlowController mController;

    WaterfallsFlowRequestCallback(WaterfallsFlowController controller) {
        mController = controller;
    }

    @Override
    public final void onComplete() {
        if (mController.state != 1) {
            mController.setState((byte) 1);
        }

        if (AppFeatures.debugLog) {
            FileLogger.info("FL.MEleWaterFallsFlowController", "waterfallsFlowHttpSend send onSuccess ");
        }
    }

    @Override
    public final void onError(Enum<ResultCode> error) {
        boolean vaild = mController.items != null && mController.items.size() != 0;
        if (vaild) {
            mController.loadHintText((byte) 1);
            mController.resetLoading();
        } else {
            mController.setState((byte) 4);
        }

        if (AppFeatures.debugLog) {
            FileLogger.info("FL.MEleWaterFallsFlowController", "waterfallsFlowHttpSend send onFailure ");
        }
    }
}
