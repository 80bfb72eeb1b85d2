/*
 * Lists the installed apps named in AppFeatures.securityApps with their name and icon, and opens a
 * fixed web page for the tapped app. appItems is created in onCreate, backs the adapter, and is
 * cleared and set to null in onDestroy, so the code that reads it checks for null first.
 * loadAppItems builds the entries. onResume starts an AppListLoadTask only while no task is held
 * in loadTask.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.adapter.IconTextAdapter;
import com.telmerex.flocker.settings.model.ItemInfo;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方安全应用屏幕
 */
public class AppManagerScreenActivity extends BaseSettingActivity implements
        AdapterView.OnItemClickListener {
    List<ItemInfo> appItems;
    IconTextAdapter adapter;
    private ListView appList;
    private TextView headerText;

    /**
     * onResume starts a new load only while this is null; finishLoadData clears it.
     */
    AppListLoadTask loadTask;

    /**
     * Drops the cancelled load task, so only a new task can fill the list.
     */
    final void finishLoadData() {
        loadTask = null;
    }

    /**
     * Keeps the order of AppFeatures.securityApps and skips packages that are not installed. The
     * label holds the package name, which onItemClick matches. Any exception ends the scan and
     * returns the items found so far, possibly none.
     */
    public final List<ItemInfo> loadAppItems() {
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        try {
            ItemInfo item;
            String[] pkgs = AppFeatures.securityApps;
            for (String pkg : pkgs) {
                if (PackageUtils.isInstalled(this, pkg)) {
                    String name = PackageUtils.getAppLabel(this, pkg, null);
                    item = new ItemInfo();
                    item.setName(name);
                    item.setLabel(pkg);
                    item.setIcon(PackageUtils.getAppIcon(this, pkg, null));
                    items.add(item);
                }
            }
        } catch (Exception e) {
        }
        return items;
    }

    @Override
    public final void initContentView() {
        super.initContentView();
        // The base initContentView does nothing, so this sets the layout before onCreate looks up
        // views, because the base onCreate calls this method.
        setContentView(R.layout.activity_app_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appItems = new ArrayList<ItemInfo>();
        appList = (ListView) findViewById(R.id.app_list);
        adapter = new IconTextAdapter(this, appItems);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(this);
        headerText = (TextView)findViewById(R.id.textView_descpt);
        headerText.setText(R.string.app_list_text);
        ((TextView) findViewById(R.id.tv_title))
                .setText(R.string.yings_security);
        //返回
        ImageView back = (ImageView)findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new AppManagerFinishListener(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appItems != null) {
            appItems.clear();
            appItems = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position is checked against the current size, because the list is filled
        // asynchronously and cleared on destroy.
        if (appItems != null && position < appItems.size()) {
            final String pkg = appItems.get(position).getLabel();
            String url = null;
            // Each of the first four securityApps entries maps to its own page; any other package
            // leaves url null and opens nothing.
            if (AppFeatures.securityApps[0].equals(pkg)) {
                url = "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200048351&idx=1&sn=2fda44cec0289370362259a933284a7d#rd";
            } else if (AppFeatures.securityApps[1].equals(pkg)) {
                url = "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200048467&idx=1&sn=19b197d90fe98b10e18fcc69963f8418#rd";
            } else if (AppFeatures.securityApps[2].equals(pkg)) {
                url = "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200048617&idx=1&sn=055c9c4c485bd33a88f188e6b510f7f2#rd";
            } else if (AppFeatures.securityApps[3].equals(pkg)) {
                url = "http://mp.weixin.qq.com/s?__biz=MjM5NTgwMzAxMg==&mid=200048556&idx=1&sn=a76f3947a2b458835d1b42864a47edc1#rd";
            }
            if (!TextUtils.isEmpty(url)) {
                PackageUtils.openUrl(this, url);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A held task stops a second load on later resumes.
        if (loadTask == null) {
            loadTask = new AppListLoadTask(this);
            loadTask.execute();
        }
    }
}
