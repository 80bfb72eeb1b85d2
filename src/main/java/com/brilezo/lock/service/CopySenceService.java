/*
 * Copies the bundled "Scene" assets into the app's root directory on a background thread started
 * from onCreate. After a successful copy it rewrites the scene ini, sets flag 201, broadcasts the
 * scene change and add events, and stops itself. A failed copy is retried every 10 seconds for up
 * to five minutes.
 */
package com.brilezo.lock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.brilezo.lock.app.AppContext;
import com.brilezo.lock.app.AppFlags;
import com.brilezo.lock.app.SceneConfig;
import com.brilezo.lock.data.FlagStore;
import com.brilezo.lock.data.IniFile;
import com.brilezo.lock.util.AppUtils;
import com.brilezo.lock.util.DebugLog;

public class CopySenceService extends Service {

	/** 复制场景资源并写入场景配置,复制失败时每10秒重试,最多5分钟 */
	static void copyScene(CopySenceService service) {
		// Set only when ini handling throws after a successful copy; the loop then stops on its
		// next check without copying again.
		boolean assetsCopied = false;
		long startTime = System.currentTimeMillis();
		while (true) {
			// 300000 ms is 5 minutes, which allows roughly 30 attempts with the 10 s sleep between
			// them.
			if (assetsCopied || System.currentTimeMillis() - startTime >= 300000L) {
				service.stopSelf();
				return;
			}
			DebugLog.info("work", "copy...................");
			try {
				if (AppContext.context == null || !AppUtils.copyAssets("Scene",
						AppFlags.rootDir + "Scene" + SceneConfig.sceneSuffix, AppContext.context)) {
					DebugLog.warn("work", "copy\u5931\u8d25");
				} else {
					try {
						IniFile ini = new IniFile("SceneData/scene"
								+ SceneConfig.sceneSuffix + ".ini", AppContext.context);
						ini.values.put("sceneState", "0");
						ini.values.put("sceneLocked", "0");
						ini.values.put("packageName", "");
						ini.values.put("sceneReady", "1");
						// The sceneId read from the ini is sent as the "senceid" extra of the
						// change broadcast.
						int sceneId = AppUtils.parseInt(ini.get("sceneId"));
						String path = Environment.getExternalStorageDirectory() + AppFlags.rootDir
								+ "SceneData/scene" + SceneConfig.sceneSuffix + ".ini";
						// A failed save is retried once; a second failure falls through to the
						// catch that sets assetsCopied.
						try {
							ini.save(path);
						} catch (Exception saveError) {
							saveError.printStackTrace();
							ini.save(path);
						}
						new FlagStore(service.getApplicationContext()).setFlag(201, true);
						Intent intent = new Intent("com.brilezo.lock.sence_file_change");
						intent.putExtra("senceid", sceneId);
						service.getApplicationContext().sendBroadcast(intent);
						Intent intent2 = new Intent("com.brilezo.lock.sence_file_add");
						service.getApplicationContext().sendBroadcast(intent2);
						DebugLog.warn("work", "copy\u5b8c\u6210");
						// A successful run stops the service here, without waiting for the loop
						// check.
						service.stopSelf();
						return;
					} catch (Exception e) {
						assetsCopied = true;
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(10000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		// The copy loop sleeps between attempts, so it runs on its own thread rather than in
		// onCreate.
		new Thread(new CopySceneTask(this)).start();
	}

}
