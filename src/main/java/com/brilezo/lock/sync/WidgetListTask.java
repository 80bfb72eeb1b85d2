/*
 * Fetches widgets for a string of widget codes and saves a local config for each one not yet
 * known. runInBackground passes the codes to HttpSender with this task as the receiver. onResult
 * walks the returned widgets, fills a new JsonDiyConfig from each one and saves it through
 * DiyConfigDao.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.locker.api.dtd.diy.GetWidgetListResult;
import com.telmerex.locker.api.dtd.diy.WidgetData;

final class WidgetListTask extends LoadTask {
    final String widgetCodes;

    WidgetListTask(Context context, TaskListener listener, String widgetCodes) {
        super(context, listener);
        this.widgetCodes = widgetCodes;
    }

    @Override
    protected void runInBackground() {
        HttpSender.getWidgetsByCodes(this, GetWidgetListResult.class, widgetCodes);
    }

    @Override
    protected void onResult(Object result) {
        super.onResult(result);
        if (!(result instanceof GetWidgetListResult)) {
            return;
        }
        GetWidgetListResult data = (GetWidgetListResult) result;
        if (data == null) {
            this.result = ResultCode.ERROR_DATA;
        }

        for (WidgetData widget : data.getWidgets()) {
            String code = widget.getWidgetCode();
            // Widgets that already have a config for their code are skipped, so stored configs are
            // never overwritten here.
            if (DiyConfigDao.queryConfig(FLockerApp.appContext, code) == null) {
                JsonDiyConfig config = new JsonDiyConfig();
                SceneLoader.fillWidgetConfig(config, widget);
                DiyConfigDao.save(FLockerApp.appContext, config);
            }
        }
    }
}
