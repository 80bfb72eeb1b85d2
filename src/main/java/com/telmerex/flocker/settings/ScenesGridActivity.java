/*
 * Hosts the main scene browser: a ViewPager with five tab titles driven by a tab indicator, plus a
 * left navigation drawer whose list reflects which group of pages is showing. onCreate picks the
 * starting page from network state and an incoming share code, wires the views, then runs a chain
 * of startup prompts (lock disabled, SD install, update check, upload check or mobile-data tip)
 * and starts scene sync. currentIndex is the shared state: drawer clicks, page selection and the
 * saved instance state all read and write it. The drawer adapter's selected flag tracks whether
 * page 0 or 1 is the one showing.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.UpdateTimer;
import com.brilezo.lock.service.UpdateSceneService;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.flocker.settings.adapter.ToggleListAdapter;
import com.telmerex.flocker.settings.model.ProgressInfo;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.widget.DepthPageTransformer;
import com.telmerex.lib.widget.MyImageView;
import com.telmerex.lib.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as click, page-change and drawer-item listener, so onClick dispatches on
 * view id and onItemClick on list position.
 */
public class ScenesGridActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,AdapterView.OnItemClickListener{
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private FragmentPagerAdapter pagerAdapter;
    TypedScenesFragment pager;
    /**
     * Index of the page shown; 2 is the default, and 0 or 1 form the group that the drawer's
     * second row selects. onCreate overwrites it before first use.
     */
    private int currentIndex = 2;
    private DrawerLayout drawerLayout;
    private TextView versionText;
    private ListView drawerList;
    private ToggleListAdapter sceneAdapter;
    TextView messageButton;
    String diyShareCode;
    private SceneContentObserver prefsObserver;
    private MyImageView sideAdImage,popularAppsImage;
    /**
     * In the shown code this flag is only written to and read back from the instance state bundle.
     */
    private boolean dataNotified;
    private Handler handler;
    
    /**
     * Built at field initialization so onDestroy always has a non-null receiver to pass to
     * unregisterReceiver.
     */
    private BroadcastReceiver syncReceiver = new DiyImageChangeReceiver(this);
    
	/**
	 * Shows or hides both side images together from the popular-apps preference, counting a
	 * missing value as true, then reloads the image. It does nothing until onCreate has found both
	 * views.
	 */
	final void refreshPopularApps() {
        if (sideAdImage != null && popularAppsImage != null) {
            boolean enabled = FlockerPreferences.getInstance(this).getBoolean("prefs_popular_apps_enabled", true);
            sideAdImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
            popularAppsImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
            popularAppsImage.refreshImage();
        }
	}

	/**
	 * Builds a dialog with a title, a message, confirm and cancel labels and a third label;
	 * UploadErrorClickListener receives the presses. A missing string resource is printed and no
	 * dialog appears.
	 */
	void showChoiceDialog() {
		try {
			DialogHelper.createButtonDialog(this,
					getString(R.string.tip_unlock_list_title),
					getString(R.string.scene_dialog_upload), getString(R.string.scene_dialog_upload_yes),
					getString(R.string.setting_dialog_cancel), getString(R.string.msghandlermsg7),
					new UploadErrorClickListener(this), -1);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
    
	@Override
	public void onClick(View v) {
		// Unknown ids fall through and do nothing; the popular-apps entry reports true, whereas
		// the drawer's row 3 opens the same screen and reports false.
		switch (v.getId()) {
		case R.id.open_slide_panel:
			// openDrawer is guarded so a click arriving while drawerLayout is still null does not
			// crash.
			try {
				drawerLayout.openDrawer(Gravity.LEFT);
			} catch (NullPointerException x) {
				//this is ignorable.
			}
			break;
		case R.id.search_button:
			try {
				Intent intent = new Intent(ScenesGridActivity.this,
						SceneSearchActivity.class);
				startActivity(intent);
			} catch (Exception x) {
				FileLogger.warn("FL.App", "Failed to launch SceneSearchActivity: " + x.getMessage());
			}
			break;
		case R.id.pop_apps_image:
            startActivity(new Intent(this, PopAppScreenActivity.class));
            StatisticsReporter.reportToggle(true);
			break;
		case R.id.message_button:
			try {
				Intent msg_intent = new Intent(ScenesGridActivity.this,
						SysMessageScreenActivity.class);
				startActivity(msg_intent);
			} catch (Exception x) {
				FileLogger.warn("FL.App", "Failed to launch SceneSearchActivity: " + x.getMessage());
			}
			break;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_activity);
       
        handler = new Handler();
        // The observer gets the activity, the UI handler and a single URI, the popular-apps
        // preference; onDestroy unregisters it.
        prefsObserver = new SceneContentObserver(this, this, handler);
        prefsObserver.register(new Uri[] { FlockerPreferences.getUri(this, "prefs_popular_apps_enabled") });
       
        // Offline starts on page 0 and online on page 2; a non-empty share code below overrides
        // both with page 1.
        currentIndex = AppUtils.isNetworkConnected(this) ? 2 : 0;
  
        // getExtras() returns null when the intent carries no extras; the catch then leaves
        // diyShareCode null, which TextUtils.isEmpty treats as empty.
        try {
        	 diyShareCode = getIntent().getExtras().getString("diy_share_code");
		} catch (NullPointerException e) {
			//this is ignorable.
		}   
           if (!TextUtils.isEmpty(diyShareCode)) {
            currentIndex = 1;
        }
         
        ImageView imageView = (ImageView) findViewById(R.id.open_slide_panel);
        imageView.setImageResource(R.drawable.bg_title_left_btn);
        imageView.setOnClickListener(this);

        findViewById(R.id.search_button).setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(this);
        versionText = (TextView) findViewById(R.id.txt_sys_version);
        versionText.setText("V 3.402");
		
		 messageButton = (TextView) findViewById(R.id.message_button);
		 messageButton.setOnClickListener(this);

		popularAppsImage = (MyImageView) findViewById(R.id.pop_apps_image);
		sideAdImage = (MyImageView) findViewById(R.id.side_ad_img);
       // 解决OutOfMemoryError
		try {
			popularAppsImage.setImageResource(R.drawable.bg_right_popular_apps);
			refreshPopularApps();
			popularAppsImage.refreshImage();
			popularAppsImage.setOnClickListener(this);
		} catch (OutOfMemoryError ooe) {
			popularAppsImage.setVisibility(View.GONE);		
		}
       // Normal icons for the nine drawer rows; checkRes holds the checked icons and must have the
       // same length, since the loop indexes both with the same counter.
       int[] imgRes = new int[] { R.drawable.bg_item_check_btn_2,
       		R.drawable.bg_item_check_btn_n,R.drawable.bg_item_check_btn_6,
       		R.drawable.bg_item_check_btn_5,R.drawable.bg_item_check_btn_7,
       		R.drawable.bg_item_check_btn_set,R.drawable.bg_item_check_btn_celan_bottom,
       		R.drawable.bg_item_check_btn_9,0 };   
        int[] checkRes= new int[]{R.drawable.bg_item_check_btn_2_h,R.drawable.bg_item_check_btn_n_h,
        		R.drawable.bg_item_check_btn_6_h,R.drawable.bg_item_check_btn_5_h,R.drawable.bg_item_check_btn_7_h,
        		R.drawable.bg_item_check_btn_set_h,R.drawable.bg_item_check_btn_celan_bottom_h,R.drawable.bg_item_check_btn_9_h,0};      
        
        List<ProgressInfo> progressInfos = new ArrayList<ProgressInfo>();
    
        // Each ProgressInfo holds drawable ids here: total is the normal icon, progress the
        // checked icon, limit the divider.
        for (int index = 0; index < imgRes.length; ++index) {
        	int rid = imgRes[index];
        	ProgressInfo p = new ProgressInfo();
            // Marks the row matching the starting page: row 0 when starting on page 2, row 1 when
            // starting on page 0. When a share code chose page 1, neither row is marked.
            if (((0 == index) && (2 == currentIndex))
                    || (1 == index) && (0 == currentIndex)) {
            	 p.setVisible(true);
            }
            p.setTotal(rid);
            p.setProgress(checkRes[index]);
            // Indexes 0, 2 and 4 get the first divider and every other row the second; index 6 is
            // even but not below 5, so it gets the second.
            p.setLimit( index %2==0 && index<5?R.drawable.drawer_list_left_divider_1:R.drawable.drawer_list_left_divider_2);
            progressInfos.add(p);
        }
        sceneAdapter = new ToggleListAdapter(this, progressInfos);
        drawerList.setAdapter(sceneAdapter);      
        sceneAdapter = new ToggleListAdapter(this, progressInfos);
        drawerList.setAdapter(sceneAdapter);
        
        pagerAdapter = new ScenesPagerAdapter(ScenesGridActivity.this,
				getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager_home_scenes);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_home_scenes);
		// Titles are given in page order, so a currentIndex value also selects a title here.
		tabIndicator.setTabTitles(new int[]{R.string.tab_label_diy, R.string.tab_label_hot, R.string.tab_label_newest, R.string.tab_label_artistic, R.string.tab_label_exclusive});
        tabIndicator.setNormalTextColor();
        tabIndicator.setSelectedTextColor();
        viewPager.setAdapter(pagerAdapter);
        // The pager and the indicator are both set to currentIndex so the visible page and the
        // highlighted tab agree.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
		
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentTab(currentIndex);
        // Page changes reach onPageSelected through the indicator, which was bound to the pager
        // just above.
        tabIndicator.setOnPageChangeListener(this);

        // The restored index replaces the one computed above for the comparisons in onItemClick
        // and onPageSelected; it does not move the pager here.
        if (null != savedInstanceState) {
            currentIndex = savedInstanceState.getInt("fragmentIndex");
            dataNotified = savedInstanceState.getBoolean("dataNotified");
        }
        // The prompts are mutually exclusive, tried in order: lock disabled, installed on SD card,
        // then, only when online, an update, an upload check on Wi-Fi, or the mobile-data tip. An
        // exception skips the rest of this block, including the comment dialog and the delete.
        try {
            if (!FlockerPreferences.isFlockerEnabled()) {
                DialogHelper.showLockSwitchDialog(this);
            } else if (PackageUtils.isInstalledOnSd(this, getPackageName())) { 
                    DialogHelper.showInstallSdDialog(this);              
            } else if (AppUtils.isNetworkConnected(this)) {
                UpdateTimer updateTimer = new UpdateTimer(this);
                long lastUpdatedOn = updateTimer.getLastCheckTime();
                long currentTime = System.currentTimeMillis();
                // Whole days since the last check, truncated; 6.9 days gives 6, so no update check
                // yet. A last-check time far in the past, such as 0, gives a very large count.
                long daysAgo = (currentTime - lastUpdatedOn) / 1000L / 60L / 60L / 24L;
                boolean requiresUpdate = (daysAgo >= 7);
                if (requiresUpdate) {
                	// Each gate runs only after the previous one passed: at least seven days, then
                	// a fetched version above the hard-coded 3402, then shouldShowUpdate.
                	long latestCode = updateTimer.getVersionNumber(100);
                    requiresUpdate = (latestCode > 3402L);
                    if (requiresUpdate) {
                        requiresUpdate = updateTimer.shouldShowUpdate();
                    }
                }
                // Called on every path through this branch, whether or not an update was found.
                updateTimer.flush();
                if (requiresUpdate) {
            		Intent intent = new Intent(getApplicationContext(), VersionDownloadActivity.class);
            		intent.putExtra("action", 4);
            		startActivity(intent);                           
                } else if (AppUtils.isWifiConnected(this)) {
                    new UploadCheckTask(this).execute();
                } else {
                	// The tip appears on each launch without Wi-Fi until the user presses the
                	// positive button, which stores pref_show_tip as false; cancel leaves it true,
                	// so the tip returns next time.
                	final SharedPreferences sp = FlockerUtils.getPrefs(this);
                	if (sp.getBoolean("pref_show_tip", true) &&
                			!AppUtils.isWifiConnected(this)) {
                		try {
                			DialogHelper.showConfirmDialog(this,
									this.getString(R.string.tip_unlock_list_title),
									this.getString(R.string.tip_unlock_list_content),getString(R.string.flocker_dialog_submit_title),
									getString(R.string.dialog_button_cancel_text), 
									new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												sp.edit().putBoolean("pref_show_tip", false).commit();
											}
										}
                                        
                            });
                		} catch (Resources.NotFoundException e) {
                			e.printStackTrace();
                		}                         
                	}
                }
            }
            // Reached after whichever prompt ran, on every path that did not throw.
            DialogHelper.showCommentDialog(this);
            // Deletes saved DIY rows whose code column is NULL; the selection is a raw where
            // clause with no arguments.
            getContentResolver().delete(SceneDiySaveColumns.contentUri,
					"code is null", null); 
           
        } catch (Exception x) {
        	x.printStackTrace();
        } 

        // Scene sync runs only with a network: the service starts on each launch, scene keys
        // refresh when never fetched or stale, and votes are sent for a signed-in user.
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            startService(new Intent(getApplicationContext(), UpdateSceneService.class));
		    long lastTime = getSharedPreferences("default_shared_prefs", MODE_PRIVATE).getLong("prefs_scene_keys_updated", 0L);
		    long currTime = System.currentTimeMillis();
		    // Math.abs also counts a clock set backwards as elapsed time. Truncation to whole
		    // hours means 12 h 59 min gives 12, which does not refresh; 13 hours does.
		    int hours = (int) (Math.abs(currTime - lastTime) / 1000 / 60 / 60);
		    if ((0L == lastTime) || (12 < hours)) {
		    	SceneLoader.refreshSceneKeys(this);
		    }
            AccountPrefs accPrefs = new AccountPrefs(this);
            String userId = accPrefs.getUserId();
            accPrefs.flush();
            if (!TextUtils.isEmpty(userId)) {
                SceneLoader.voteScene(this, userId); 
                SceneLoader.voteDiyScene(this, userId); 
            }
        }       
        // Listens for the two DIY scene sync and image broadcasts until onDestroy unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brilezo.lock.diy.scene.sync.state.change");
        filter.addAction("com.brilezo.lock.diy.scene.image.change");
        registerReceiver(syncReceiver, filter);
        if (AppFeatures.debugLog) {
        	FileLogger.info("FL.Core", "SD path:" + GlobalParam.describe());
        }
    }
	/**
	 * The null checks cover an onCreate that stopped before the indicator or observer existed.
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
	 * which the catch absorbs.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();

		if (null != tabIndicator) {
			tabIndicator.recycleIndicator();
		}

		if (null != prefsObserver) {
            prefsObserver.unregister();
		}
        try {
            unregisterReceiver(syncReceiver);
        } catch (Exception x) {
        	//this is ignorable
        }
	}
	/**
	 * The drawer closes first for every row. Rows 0 and 1 move between page 2 and page 0 only when
	 * the pager is in the other group and keep the adapter flag in step; rows 2 to 7 open screens
	 * or actions without touching the pager.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			drawerLayout.closeDrawers();
			switch (position) {
			case 0:
				// On page 1, row 0 moves to page 2 and clears the flag; on page 3, row 0 does
				// nothing.
				if ((0 == currentIndex) || (1 == currentIndex)) {
					viewPager.setCurrentItem(2);
					currentIndex = 2;
					sceneAdapter.setSelected(false);
				}
				break;
			case 1:
				if ((0 != currentIndex) && (1 != currentIndex)) {
					viewPager.setCurrentItem(0);
					currentIndex = 0;
					sceneAdapter.setSelected(true);
				}
				break;
			case 2:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case 3:
                startActivity(new Intent(this, PopAppScreenActivity.class));
                StatisticsReporter.reportToggle(false);
				break;
            case 4:
                // Action 2 with statistic 29 is the same pair SettingsActivity uses for its share
                // entry.
                FlockerFunction.doSimpleAction(this, 2);
                StatisticsReporter.reportSettingUsed(29);           
				break;
            case 5:
            	// Opens the web page screen, passing a URL and a localized title as extras.
            	Intent intent = new Intent(this, FaqSettingActivity.class);
                intent.putExtra("url", "http://lockapp.example/guanzhuwx.htm");
                intent.putExtra("title", getString(R.string.setting_title_gzwx));
                startActivity(intent);
                break;
            case 6:
            	startActivity(new Intent(ScenesGridActivity.this, AboutSettingActivity.class));
                break;
            case 7:
                startActivity(new Intent(ScenesGridActivity.this, SuggestionSettingActivity.class));
				break;
				
			default:
				break;
			}
		} catch (Exception x) {
			FileLogger.warn("FL.App", "click drawerLayout error: " + x.getMessage());
		}
	}

	/**
	 * The menu key opens the drawer and consumes the event; other keys get the default handling.
	 * An exception returns false, meaning not handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		try {
			if (KeyEvent.KEYCODE_MENU == keyCode) {
				drawerLayout.openDrawer(Gravity.LEFT);
				ret = true;
			} else {
				ret = super.onKeyUp(keyCode, event);
			}
		} catch (Exception x) {
			
		}
		return ret;
	}
	/**
	 * Required by ViewPager.OnPageChangeListener; only page selection is used.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Keeps the adapter flag true while page 0 or 1 shows. Moving from 2 to 1 with the flag false
	 * sets it; from 1 to 3 with the flag true clears it; from 0 to 1 with it already true changes
	 * nothing.
	 */
	@Override
	public void onPageSelected(int position) {
		if (currentIndex != position) {
			currentIndex = position;
			if (((1 != position) && (0 != position))
					|| sceneAdapter.isSelected()) {
				if (((1 != position) && (0 != position))
						&& sceneAdapter.isSelected()) {
					sceneAdapter.setSelected(false);
				}
			} else {
				sceneAdapter.setSelected(true);
			}
		}
	}
	/**
	 * Starts a new ScenesCountTask on every resume, including the first one after onCreate.
	 */
	@Override
	public void onResume() {
        super.onResume();
        new ScenesCountTask(this).execute();
	}
	
	/**
	 * Saves the index and flag under the keys that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

        outState.putInt("fragmentIndex", currentIndex);
        outState.putBoolean("dataNotified", dataNotified);
	}

}
