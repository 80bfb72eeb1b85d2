/*
 * Lets the user choose which apps appear in the notification shortcut list. Each app is a fast-app
 * record of type 1 whose priority is its 1-based slot; 10000, or any value of zero or below, means
 * unselected. Toggling a page updates that record and, on removal, renumbers the slots behind it,
 * and release saves the selected urls and count to preferences.
 */
package com.telmerex.flocker.settings;

import android.view.View;
import android.widget.TextView;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.data.AdAsset;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.settings.model.DiyInfo;

import java.util.ArrayList;
import java.util.List;

public class NotificationAppSettingActivity extends LauncherAppSettingActivity {

    @Override
    protected final int getCountFormatRes() {
        return R.string.desklink_selnum_format;
    }

    @Override
    public final void onPageSelected(final int position) {

        // Selecting gives the app the next slot, for example priority 4 when 3 are already
        // selected; deselecting closes the gap first and then sets the app to 10000.
        if (apps != null && apps.size() > position) {

            final DiyInfo info = apps.get(position);
            if (info.selected) {
                info.selected = false;
                selectedCount--;
                // This must run before the priority becomes 10000, because it reads the app's old
                // slot to find which later ones to move.
                shiftPositionsAfter(info.previewUrl);
                FastAppDao.updateAppPosition(this, info.previewUrl, 10000);
            } else {
                info.selected = true;
                selectedCount++;
                FastAppDao.updateAppPosition(this, info.previewUrl, selectedCount);///position从1开始
            }
            updateCountText();
        }
    }

    /**
     * Example: with slots 1, 2 and 3 and the app at 2 removed, the app at 3 moves to 2, and apps
     * at 10000 are left alone; an unknown url or an unselected app changes nothing.
     */
    private void shiftPositionsAfter(final String url) {
        final List<AdAsset> list = FastAppDao.queryFastAppsByType(this, 1);
        if (list == null || url == null) {
            return;
        }
        int removed = -1;
        for (AdAsset product : list) {
            if (product != null && url.equals(product.getUrl())) {
                removed = product.getPriority();
            }
        }
        if (removed <= 0 || removed == 10000) {
            return;
        }
        for (AdAsset product : list) {
            if (product != null) {
                final int p = product.getPriority();
                if (p > removed && p != 10000) {
                    FastAppDao.updateAppPosition(this, product.getUrl(), p - 1);
                }
            }
        }
    }

    @Override
    protected final List<DiyInfo> loadApps() {
        // selectedCount is rebuilt from the stored priorities, and apps keep the order of the
        // query result, not slot order.
        selectedCount = 0;
        List<DiyInfo> apps = null;
        final List<AdAsset> list = FastAppDao.queryFastAppsByType(this, 1);
        // A null query result makes this method return null rather than an empty list.
        if (list != null) {
            apps = new ArrayList<DiyInfo>();
            int position;
            for (AdAsset product : list) {
                if (product != null) {
                    position = product.getPriority();
                    DiyInfo info = new DiyInfo();
                    info.previewUrl = product.getUrl();
                    if (position > 0 && position != 10000) {
                        info.selected = true;
                        selectedCount++;
                    }
                    apps.add(info);
                }
            }
        }

        return apps;
    }

    @Override
    protected final void releaseApps() {
        try {
            if (apps != null) {
                StringBuilder packageNamesBuilder = new StringBuilder();
                for (DiyInfo info : apps) {
                    if (info.selected) {
                        // Each selected url is followed by a comma, so the saved string looks like
                        // "a,b,", and an empty selection saves "" with a count of 0.
                        packageNamesBuilder.append(info.previewUrl).append(",");
                    }
                }

                FlockerPreferences.saveNotificationApps(FLockerApp.appContext, packageNamesBuilder.toString(), selectedCount);
                // The list is cleared and dropped once it has been saved.
                apps.clear();
                apps = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void updateCountText() {
        // The first action button reads as cancel-all when every app is selected and as select-all
        // otherwise.
        super.updateCountText();
        ((TextView) mActionOne).setText(selectedCount == apps.size() ? R.string.all_cancel_select : R.string.all_select);

    }

    @Override
    protected void onActionOneClick() {
        if(apps != null) {
            // If every app is selected, all are deselected; otherwise all are selected. In both
            // cases the stored positions are reset in bulk by the DAO instead of one by one.
            if (apps.size() == selectedCount) {
                for (DiyInfo info : apps) {
                    info.selected = false;
                }
                selectedCount = 0;
                FastAppDao.updateSystemFastAppPositions(this, false);
            } else {
                for (DiyInfo info : apps) {
                    info.selected = true;
                }
                selectedCount = apps.size();
                FastAppDao.updateSystemFastAppPositions(this, true);
            }


            // The adapter is refreshed so every page shows its new selection state.
            adapter.refreshAll();
            updateCountText();
        }
    }

    @Override
    protected void setupView() {
        // Makes the first action button visible and sets the notification title on top of the base
        // layout.
        super.setupView();
        mActionOne.setVisibility(View.VISIBLE);
        mTitleView.setText(R.string.desklink_item_title_msg);
    }


}
