/*
 * Runs background maintenance on the IntentService worker thread each time it is started: loads
 * scene channels, refreshes the fast app list, updates resource task states unless storage is low
 * with the close-network setting on, and cleans scene files. It then puts a .nomedia file in each
 * ad, mappp, label and diy folder under the full image directory. Any exception ends the run and
 * is only logged.
 */
package com.telmerex.flocker.settings;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.resource.ResTaskManager;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.FastAppDao;

import java.io.File;

public class SettingsService extends IntentService {

    /**
     * IntentService needs a no-argument constructor for the system to create it; the name labels
     * its worker thread.
     */
    public SettingsService() {
        super(SettingsService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
       Log.d("FL.App", "SettingsService onHandleIntent");
        try {
            SceneLoader.loadSceneChannels(this, true);     
            // The full refresh runs only on the first check, while filling from installed packages
            // runs every time, with false as its flag.
            if (FlockerPreferences.isFirstCheckFastApp()) {               
                FastAppDao.refreshFastApps(this);           
            } 
            FastAppDao.populateFastAppsFromInstalled(this, false);                   
            // Skipped only when both hold, low storage and close-network on; either one alone
            // still updates.
            if (!(FlockerUtils.isLowStorage() && FlockerPreferences.isCloseNetEnabled(this))) {               
                ResTaskManager.getInstance().updateTaskStates();
            }
            
            ResTaskManager.getInstance().cleanupSceneFiles();         
            if (FlockerUtils.isStorageAvailable() ) {
            	// listFiles returns null when the path is not a readable directory, hence the null
            	// check below.
            	File file = new File(GlobalParam.getStoragePath()+"/DockLock_Full/");
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                    	// All four prefix branches do the same thing: create .nomedia only if it
                    	// is missing. A failure in one folder is printed without stopping the
                    	// loop, and plain files or other folders are skipped.
                    	for (File imgFile:files) {
                    		if (imgFile.isDirectory() &&  imgFile.getName().startsWith("AD")) {//广告标签的文件夹下创建.nomedia文件防止广告图片被加入到图库中
                    			try {
                    				File noMediaFile = new File(imgFile,".nomedia");                    				
	                    			if (!noMediaFile.exists()) {
										noMediaFile.createNewFile();
									}	                    			
                    			} catch (Exception e) {
                    				e.printStackTrace();
								}	                    			
                    		} else if(imgFile.isDirectory() &&  imgFile.getName().startsWith("mappp")) {
                    			try {
                    				File noMediaFile = new File(imgFile,".nomedia");
	                    			if (!noMediaFile.exists()) {
										noMediaFile.createNewFile();
									}	
                    			} catch (Exception e) {
                    				e.printStackTrace();
                    			}                    			
                    		} else if(imgFile.isDirectory()&&  imgFile.getName().startsWith("label")) {
                    			try {
                    				File noMediaFile = new File(imgFile,".nomedia");
	                    			if (!noMediaFile.exists()) {
										noMediaFile.createNewFile();
									}	
                    			} catch (Exception e) {
                    				e.printStackTrace();
                    			}      
                    		} else if (imgFile.isDirectory() &&  imgFile.getName().startsWith("diy")){
                    			try {
                    				File noMediaFile = new File(imgFile,".nomedia");
	                    			if (!noMediaFile.exists()) {
										noMediaFile.createNewFile();
									}	
                    			} catch (Exception e) {
                    				e.printStackTrace();
                    			} 
                    			
                    		}
                    	}
                    }
                }
            }
        } catch (Exception x) {
            Log.d("FL.App", "Error running SettingsService", x);
        }
    }

}
