/*
 * Lets the user pick which fast apps are shown, in a horizontal list. setupView starts
 * LoadAppsTask, which reads type-0 fast-app entries from FastAppDao off the main thread and
 * appends them to the list the adapter already holds. Each selection toggle writes a new position
 * to FastAppDao and broadcasts a change. onDestroy reports the selection and renumbers the stored
 * entries. Loading, toggling and the count text all share selectedCount and maxOrder.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.common.data.AdAsset;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.settings.adapter.PageSelectListener;
import com.telmerex.flocker.settings.adapter.ScenePagerAdapter;
import com.telmerex.flocker.settings.model.DiyInfo;
import com.telmerex.lib.widget.HorizontalListView;
import com.telmerex.lib.widget.OnItemClickedListener;
import com.telmerex.lib.widget.ScrollIndicator;

import java.util.ArrayList;
import java.util.List;

public class LauncherAppSettingActivity extends com.telmerex.lib.app.BaseActivity implements
        PageSelectListener, OnItemClickedListener {
    
    protected HorizontalListView listView;
    protected ScenePagerAdapter adapter;
    protected List<DiyInfo> apps;
    /**
     * Number of entries currently selected; set during loading and changed by each toggle.
     */
    protected int selectedCount = 0;
    /**
     * Highest position handed out so far; it starts at the loaded selected count and only grows,
     * so each new selection goes after all earlier ones.
     */
    protected int maxOrder = 0;
    
    LoadAppsTask loadTask;
    
    ScrollIndicator scrollIndicator;
    private TextView countText;
    
    @Override
    protected int getLayoutResource() {
        return R.layout.launcher_app_layout;
    }
    
    /**
     * Format string for the count text; subclasses can return another one that takes the count as
     * its argument.
     */
    protected int getCountFormatRes() {
        return R.string.apps_selected_fmt;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseApps();
    }
    
    /**
     * Static, so it holds no implicit outer reference; the activity is passed in and kept
     * explicitly.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, List<DiyInfo>> {
        
        private final LauncherAppSettingActivity activity;
        
        public LoadAppsTask(LauncherAppSettingActivity activity) {
            this.activity = activity;
        }
        
        @Override
        protected List<DiyInfo> doInBackground(Void... params) {
            // Runs on a background thread, so loadApps must not touch views.
            return activity.loadApps();
        }
        
        @Override
        protected void onPostExecute(List<DiyInfo> result) {
            // Runs on the main thread: it clears loadTask, then appends to the adapter's list and
            // refreshes it; the count is updated even when nothing was loaded.
            activity.loadTask = null;
            if (result != null) {
                activity.apps.addAll(result);
                activity.adapter.notifyDataSetChanged();
            }
            activity.updateCountText();
        }
        
    }
    
    /**
     * Converts each stored entry to a DiyInfo and looks up the entry URL as a package name to get
     * its version. A priority above 0 other than 10000 marks the entry selected; for priorities 3,
     * 0, 10000 and 1, two entries are selected and maxOrder becomes 2. Returns null when the DAO
     * has no entries.
     */
    protected List<DiyInfo> loadApps() {
        List<DiyInfo> apps = null;
        List<AdAsset> list = FastAppDao.queryFastAppsByType(this, 0);
        if (list != null && list.size() > 0) {
            PackageManager pm = this.getPackageManager();
            apps = new ArrayList<DiyInfo>();
            for (AdAsset info : list) {
                DiyInfo di = new DiyInfo();
                di.previewUrl = info.getUrl();
                di.configUrl = info.getPath();
                if (info.getPriority() > 0 && info.getPriority() != 10000) {
                    selectedCount++;
                    di.selected = true;
                }
                try {
                    PackageInfo pi = pm.getPackageInfo(di.previewUrl, 0);
                    di.resUrl = pi.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                apps.add(di);
            }
            maxOrder = selectedCount;
        }
        return apps;
    }
    
    /**
     * Reports the apps only when at least one is selected, then empties the list and has
     * FastAppDao renumber the stored positions.
     */
    protected void releaseApps() {
        if (apps != null) {
            if (0 != selectedCount) {
                StatisticsReporter.reportInstalledApps(apps);
            }
            apps.clear();
            FastAppDao.renumberFastApps(this);
        }
    }
    
    @Override
    protected void setupView() {
        mTitleView.setText(R.string.preview_fast_app);
        
        listView = (HorizontalListView) findViewById(R.id.apps);
        listView.setOnItemClickListener(this);
        
        // The adapter gets this same list, so entries added later by LoadAppsTask appear after
        // notifyDataSetChanged.
        apps = new ArrayList<DiyInfo>();
        
        scrollIndicator = (ScrollIndicator) findViewById(R.id.indicator);
        
        countText = (TextView) findViewById(R.id.count);
        
        adapter = new ScenePagerAdapter(this, apps);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        
        loadTask = new LoadAppsTask(this);
        loadTask.execute(new Void[0]);
    }
    
    /**
     * Toggles the entry at position. Deselecting stores 10000, the value loadApps treats as
     * unselected. Selecting stores ++maxOrder, so with maxOrder 2 the entry gets 3. A position
     * past the end of the list is ignored.
     */
    @Override
    public void onPageSelected(int position) {
        if (apps != null && apps.size() > position) {
            DiyInfo info = apps.get(position);
            if (info.selected) {
                FastAppDao.updateFastAppPosition(this, info.previewUrl, info.configUrl, 10000);
                info.selected = false;
                selectedCount--;
            } else {
                info.selected = true;
                FastAppDao.updateFastAppPosition(this, info.previewUrl, info.configUrl, ++maxOrder);
                selectedCount++;
            }
            updateCountText();
            // Tells other components that the fast-app set changed.
            sendBroadcast(new Intent("com.brilezo.lock.fastapp.change"));
        }
    }
    
    protected void updateCountText() {
        countText.setText(getString(getCountFormatRes(), selectedCount));
    }
    
    /**
     * Only moves the scroll indicator; selection changes come through onPageSelected.
     */
    @Override
    public final void onItemClicked(View v, int position) {
        scrollIndicator.setCurrentIndex(position);
    }
    
}
