/*
 * Supplies five TypedScenesFragment pages, each built from its position and the activity's
 * diyShareCode. When a page becomes primary, its fragment is recorded in activity.pager. On
 * position 3 the page's preview switcher starts or stops according to its visibility, and then the
 * page reloads its data through onRetry. Destroyed pages are also removed from the fragment
 * manager, and their parent fragment link is cleared by reflection.
 */
package com.telmerex.flocker.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import java.lang.reflect.Field;

final class ScenesPagerAdapter extends FragmentPagerAdapter {
	final ScenesGridActivity activity;
	/**
	 * -1 matches no position, so the first attached primary page always triggers a reload.
	 */
	int currentPosition = -1;

	ScenesPagerAdapter(ScenesGridActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.App",
					"TypedScenesFragment.mParentFragment 1: "
							+ ((Fragment) object).getParentFragment());
		}
		super.destroyItem(container, position, object);
		// Beyond the base detach, the fragment is removed outright. commitAllowingStateLoss lets
		// this run after the activity's state is saved without throwing.
		activity.getSupportFragmentManager()
				.beginTransaction()
				.remove((Fragment) object)
				.commitAllowingStateLoss();
		// clear the parent reference so the destroyed fragment can be released
		try {
			Field parentField = Fragment.class
					.getDeclaredField("mParentFragment");
			parentField.setAccessible(true);
			// If the field is absent or cannot be accessed, the exception is swallowed and
			// destruction still completes.
			parentField.set(object, null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.App", "TypedScenesFragment destroyed " + position
					+ " " + object);
			FileLogger.debug(
					"FL.App",
					"TypedScenesFragment.mParentFragment 2: "
							+ ((Fragment) object).getParentFragment());
		}
	}

	@Override
	public final int getCount() {
		return 5;
	}

	@Override
	public final Fragment getItem(int position) {
		return TypedScenesFragment.newInstance(position,
				activity.diyShareCode);
	}

	@Override
	public final void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		super.setPrimaryItem(container, position, object);
		// setPrimaryItem runs repeatedly for the same page, so the work happens only when the
		// position changes, once the page's fragment is attached (the first call comes before).
		if (currentPosition != position && null != ((Fragment) object).getActivity()) {
			currentPosition = position;
			activity.pager = (TypedScenesFragment) object;
			if (null != activity.pager) {
				if (position == 3 && null != activity.pager.previewSwitcher) {
					if (activity.pager.previewSwitcher.isShown()) {
						activity.pager.previewSwitcher.startSwitching();
					} else {
						activity.pager.previewSwitcher.stopSwitching();
					}
				}
				try {
					// An exception from the reload is logged and is not rethrown from
					// setPrimaryItem.
					activity.pager.onRetry();
				} catch (Exception e) {
					FileLogger.error("FL.App", "failed to reload data", e);
				}
			}
		}
	}

}
