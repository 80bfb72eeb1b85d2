/*
 * Receives loaded widget data; isOffline is an int, not a boolean.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.locker.api.dtd.diy.WidgetData;

import java.util.List;

public interface DiyWidgetListCallback {
	void onWidgetsLoaded(List<WidgetData> widgetList, int isOffline);
}
