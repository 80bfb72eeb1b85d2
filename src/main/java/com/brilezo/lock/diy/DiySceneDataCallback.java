/*
 * Receives the widget list response for a DiySceneDataRequest and forwards the widgets and total
 * page count to the owner's listener. Delivery happens only if the request was not cancelled and
 * the result is a GetWidgetListResult with a non-null list. Exceptions and failures are dropped
 * silently.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.locker.api.dtd.diy.GetWidgetListResult;
import com.telmerex.locker.api.dtd.diy.WidgetData;

import java.util.List;

final class DiySceneDataCallback implements ResultCallback {
	final DiySceneDataRequest owner;

	DiySceneDataCallback(DiySceneDataRequest req) {
		this.owner = req;
	}

	@Override
	public final void onException(Exception e) {
	}

	@Override
	public final void onSuccess(Object response) {
		if (!this.owner.cancelled && response instanceof GetWidgetListResult) {
			GetWidgetListResult result = (GetWidgetListResult) response;
			List<WidgetData> widgets = result.getWidgets();
			if (!this.owner.cancelled && widgets != null && this.owner.listener != null) {
				this.owner.listener.onWidgetsLoaded(widgets, result.getTotalPage());
			}
		}
	}

	@Override
	public final void onFailure(Object response) {
	}

}
