/*
 * Callback that receives the widget category list once it has loaded.
 */
package com.brilezo.lock.diy;

import com.telmerex.locker.api.dtd.diy.WidgetCategoryData;

import java.util.List;

public interface WidgetCategoryCallback {
	void onCategoriesLoaded(List<WidgetCategoryData> categories);
}
