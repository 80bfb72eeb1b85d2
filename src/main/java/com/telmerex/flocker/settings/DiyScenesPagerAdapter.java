/*
 * Pager adapter with a single page, a SortDiyScenesFragment in mode 11. When a page becomes
 * primary at a new position, it is stored in activity.fragment and told to reload through onRetry.
 * When a page is destroyed, its fragment is also removed from the activity's fragment manager and
 * cut loose from its parent fragment by reflection.
 */
package com.telmerex.flocker.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import java.lang.reflect.Field;

final class DiyScenesPagerAdapter extends FragmentPagerAdapter {

    final DiyScenesGridActivity activity;

    /**
     * Position last made primary. -1 means none yet, so the first attached page always counts as a
     * change.
     */
    int currentPosition = -1;

    DiyScenesPagerAdapter(DiyScenesGridActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        // Position 0 maps to mode 11, one of the two modes SortDiyScenesFragment.createLoader
        // accepts. Since getCount is 1, mode 12 is never created here.
        return SortDiyScenesFragment.newInstance(position + 11);
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem is called many times for the same page; onRetry runs only when the
        // position changes, once the page's fragment is attached (the first call comes before).
        if (currentPosition != position && null != ((Fragment) object).getActivity()) {
            currentPosition = position;
            activity.fragment = (SortDiyScenesFragment) object;
            if (activity.fragment != null) {
                activity.fragment.onRetry();
            }
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.App", "SortDiyScenesFragment.mParentFragment 1: " + ((Fragment) object).getParentFragment());
        }
        super.destroyItem(container, position, object);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        try {
            // Clears the support Fragment's private mParentFragment field. If the field is missing
            // or inaccessible, the exception is ignored and the reference stays. The debug logs
            // before and after show whether the clear took effect.
            Field parentField = Fragment.class.getDeclaredField("mParentFragment");
            parentField.setAccessible(true);
            parentField.set(object, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.App", "SortDiyScenesFragment destroyed " + position + " " + object);
            FileLogger.debug("FL.App", "SortDiyScenesFragment.mParentFragment 2: " + ((Fragment) object).getParentFragment());
        }
    }

}
