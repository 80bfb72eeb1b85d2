/*
 * Turns a ResultCallback result for a DiyCategoryRequest into a category list for the owner's
 * listener. Failures and exceptions are dropped without any call.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.locker.api.dtd.diy.GetWidgetCategoryListResult;
import com.telmerex.locker.api.dtd.diy.WidgetCategoryData;

import java.util.List;

final class WidgetCategoryListListener implements ResultCallback {
	final DiyCategoryRequest owner;

	WidgetCategoryListListener(DiyCategoryRequest owner) {
		this.owner = owner;
	}

	@Override
	public final void onFailure(Object response) {
	}

	@Override
	public final void onException(Exception e) {
	}

	@Override
	public final void onSuccess(Object result) {
		// Results of any other type are ignored, and once owner.finished is set nothing more is
		// delivered.
		if (!owner.finished
				&& result instanceof GetWidgetCategoryListResult) {
			final List<WidgetCategoryData> categoryList = ((GetWidgetCategoryListResult) result)
					.getWidgetCategorys();
			owner.listener.onCategoriesLoaded(categoryList);
		}
	}
}
