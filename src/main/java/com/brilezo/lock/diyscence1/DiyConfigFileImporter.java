/*
 * Rebuilds the stored DIY configurations from the files in the scene config directory, on a
 * background thread. start4 starts a thread that calls run, and run checks and sets the static
 * running flag under the class lock so that a second concurrent run only logs and returns. When
 * storage is available and the directory exists, every stored config is deleted first. Each file
 * is then read as one modified-UTF string, parsed with Gson and saved together with its raw text.
 * After that, the lock is enabled in DiyPrefs whenever storage was available, even if the
 * directory was missing.
 */
package com.brilezo.lock.diyscence1;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.prefs.DiyPrefs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public final class DiyConfigFileImporter implements Runnable {
	private static volatile boolean running=false;
	
	/**
	 * Returns at once and the import runs on a new named thread. Overlapping calls are turned away
	 * by run, not here.
	 */
	public static void start4(){
		DiyConfigFileImporter importer = new DiyConfigFileImporter();
		Thread thread = new Thread(importer, "DiySyncConfigFileImport");
		thread.start();
	}
	/**
	 * Checking and setting running under one class lock keeps two threads from both passing the
	 * check.
	 */
	@Override
	public final void run() {
		synchronized (DiyConfigFileImporter.class) {
			if(running){
				if(AppFeatures.debugLog) FileLogger.info("msg", "DiySyncConfigFileImport already exits an instance.");
	            return;
	        }
			running = true;
		}
		try{
			if(FlockerUtils.isStorageAvailable()){
				File configDir = FlockerUtils.getOrCreateDir("/DockLock_Full/Scene1/Config/");
				if(configDir.exists()){
					if(AppFeatures.debugLog) FileLogger.info("msg", "DiySyncConfigFileImport FLockerApp.appContext:" + (FLockerApp.appContext == null) );
					if(AppFeatures.debugLog) FileLogger.info("msg", "DiySyncConfigFileImport GolbParam.sInstance:" + (FLockerApp.appContext == null) );
					// Clearing before the loop means the database ends up with only the configs
					// that parse from the current files. A file that fails to read is dropped.
					DiyConfigDao.deleteAll(FLockerApp.appContext);
					
					String[] filenames = configDir.list();
					File curFile;
                    Gson gson = new Gson();
                    String sJsonConfig;
					for (String filename : filenames) {
						curFile = new File(configDir,filename);
						if (curFile.exists()) {
							try {
								DataInputStream in = new DataInputStream(new FileInputStream(curFile));
								try {
									// readUTF expects a two-byte length prefix followed by
									// modified UTF-8, so only the first string of each file is
									// read, and it can be at most 65535 encoded bytes. Any other
									// format throws, and the catch below skips that file.
									sJsonConfig = in.readUTF();
								} finally {
									in.close();
								}

                                JsonDiyConfig jsonDiyConfig = gson.fromJson(sJsonConfig, JsonDiyConfig.class);
                                DiyConfigDao.saveWithContent(FLockerApp.appContext, jsonDiyConfig, sJsonConfig);
                                jsonDiyConfig.onDestroy();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				if(AppFeatures.debugLog) FileLogger.info("msg", "DiySyncConfigFileImport end.");
                DiyPrefs diyPrefs = new DiyPrefs(FLockerApp.appContext);
                diyPrefs.enableLock();
                diyPrefs.flush();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reset after the outer catch, so an exception anywhere in the import still lets a later
		// run proceed.
		running = false;
	}
}
