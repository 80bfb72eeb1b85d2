/*
 * Keeps DIY lock-screen plans in step across three stores. The first is each plan's ini file, a
 * DiyRmsBean stored as Gson JSON, with sibling .xml settings, .muc media and an img thumbnail and
 * full image under diy_plan. The second is the binary index diy_plan_check_config.cfg, which lists
 * ini names already in the current format. The third is the content-provider tables for diy plans,
 * sceneries and scene elements. checkDiyWallPaperFileName is the first-sync path: it waits for
 * storage, then either seeds the default plan or passes every ini through sysDiyPlan and
 * insertDiyPlan into the diy table in batches while broadcasting progress, and finally marks the
 * sync done in preferences. The other public methods create, copy, delete, rename, apply
 * (resetDiyRms), save (saveCurDiyPlan), accept downloaded plans and pack plans for upload,
 * updating files, index and tables as each needs. mLock serializes index-file reads and writes,
 * and mCheckDiyLock serializes whole sync runs.
 */
package com.brilezo.lock.object.json;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DiyFaceUtil;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.LockerSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.resource.IniScene;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.data.MediaDao;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.flocker.common.data.SceneryTable;
import com.telmerex.flocker.common.provider.DiyMediaSetContract;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.locker.bean.SaveScapeElementBean;
import com.telmerex.lib.locker.object.json.DiyMediaConfig;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.locker.object.json.JsonDiyMedia;
import com.telmerex.lib.locker.object.json.JsonElement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScapeDiyController {
    /**
     * Selects how checkChildList lists a directory and how insertConfigJson parses each entry.
     * Type 1 reads every entry of the plan config directory as a binary config object. Type 2
     * reads widget.ini from a directory derived from each .zip name in the widget directory.
     */
    private static final byte    CHECK_FROM_SCENE1_WIDGET_CONFIG = 1;
    private static final byte    CHECK_FROM_WIDGET_CONFIG        = 2;
    private static final String  TAG                             = "FL.ScapeDiyController";
    /**
     * Guards the index file diy_plan_check_config.cfg; getDiyPlanSysBean and writeDiyPlanSysFile
     * each hold it only for their own read or write.
     */
    private static       Lock    mLock                           = new ReentrantLock();
    /**
     * Held for the whole of checkDiyWallPaperFileName so that two sync runs cannot interleave
     * their table inserts and index writes.
     */
    private static       Lock    mCheckDiyLock                   = new ReentrantLock();

    /**
     * Makes sure the scene table has a row for scene 1, building it from the bundled asset ini
     * when the query finds none. It then resets that scene's state to 0 and notifies observers of
     * the diy save table.
     */
    private static void addDiySceneToSceneTable(Context context) {
        Cursor cursor = null;
        try {
            cursor = SceneDatabase.querySceneById(context, 1);
            if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                int id;
                id = 1;
                ContentValues contentValues[] = new ContentValues[1];
                // With id 1 the format call yields "scene1.ini", so the asset read is
                // SceneData1/scene1.ini.
                IniScene scene = IniScene.loadAssets("SceneData1/" + String.format("scene%1$s.ini", Integer.valueOf(id)), context);
                contentValues[0] = new ContentValues();
                // The row is inserted only when fillSceneValues accepts the parsed ini; otherwise
                // nothing is added and the method still goes on to reset the state.
                if (SceneDatabase.fillSceneValues(scene, contentValues[0])) {
                    context.getContentResolver().bulkInsert(NewSceneContract.contentUri, contentValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // Runs whether the row already existed, was just inserted or failed to insert, so scene
        // 1's state is reset on every call.
        SceneDatabase.setSceneState(context, 1, 0);
        context.getContentResolver().notifyChange(SceneDiySaveColumns.contentUri, null);
    }

    /**
     * Duplicates an existing plan under a fresh timestamp code and registers the copy in the diy
     * table, the plan directory and the index. Returns false when external storage is unavailable
     * or when the source plan cannot be read.
     */
    public static boolean appCopyPlan(String targetDiyCode, String shareCode) {
        boolean result = true;
        if (!FlockerUtils.isStorageAvailable()) {
            result = false;
        } else {
            // targetDiyCode may be a path or a bare code: readExternalDiyPlan maps "def" to
            // defplan.ini and appends .ini when it is absent.
            DiyRmsBean bean = readExternalDiyPlan(targetDiyCode);

            DiyRmsBean new_bean = copyDiyPlan(bean, null);
            // copyDiyPlan returns null only for a null source, which happens here when the ini
            // file is absent or fails to parse.
            if (new_bean == null) return false;

            // The row is saved first, then the ini is rewritten with the new paths, then the name
            // is indexed, so the next sync finds the name in the index and reads it as a
            // current-format plan.
            DiySceneDao.saveScene(FLockerApp.appContext, new_bean);
            writeDiyPlanToExternal(new_bean);
            diyPlanSysBeanAddOrDelete(true, FileUtils.getFileName(new_bean.getPlanPath()));
            new_bean.onDestroy();
        }
        return result;
    }

    /**
     * Feeds every candidate entry of a directory to insertConfigJson. Nothing happens when the
     * directory is null or absent. File.list returns null for an unreadable directory, which
     * counts as zero entries.
     */
    private static void checkChildList(File file, byte checkFromType) {
        String[] childList = null;
        File file2 = null;
        if (file != null && file.exists()) {
            switch (checkFromType) {
                case CHECK_FROM_SCENE1_WIDGET_CONFIG:
                    childList = file.list();
                    break;
                case CHECK_FROM_WIDGET_CONFIG:
                    // Only regular files ending in .zip pass; a directory with a name like x.zip
                    // is skipped.
                    childList = file.list(new FilenameFilter() {
                        @Override
                        public final boolean accept(File dir, String name) {
                            boolean findZip = false;
                            if (name.endsWith(".zip")) {
                                File widegtZip = new File(dir, name);
                                if (!widegtZip.isDirectory()) {
                                    findZip = true;
                                }
                            }
                            return findZip;
                        }
                    });
                    break;
            }
            int length = childList == null ? 0 : childList.length;
            int i;
            for (i = 0; i < length; i++) {
                String widgetId = "";
                switch (checkFromType) {
                    case CHECK_FROM_SCENE1_WIDGET_CONFIG:
                        // The widget id is the text before the first underscore, so "12_clock"
                        // gives "12". With no underscore, or with one at position 0 as in "_x",
                        // the whole name is used.
                        int index = childList[i].indexOf('_');
                        if (index <= 0) {
                            widgetId = childList[i];
                        } else {
                            widgetId = childList[i].substring(0, index);
                        }
                        // For type 1 the file parsed is the entry itself, inside the plan config
                        // directory.
                        file2 = new File(SceneResources.getPlanConfigPath(), childList[i]);
                        break;
                    case CHECK_FROM_WIDGET_CONFIG:
                        // For "7.zip" FileUtils.removeExtension gives "7", and the config is
                        // looked up under a File built from the bare name "WIDGET7" with no parent
                        // directory. insertConfigJson reads widget.ini inside it through
                        // SceneResources.openElementStream.
                        widgetId = FileUtils.removeExtension(childList[i]);
                        file2 = new File("WIDGET" + widgetId);
                        break;
                }
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG, "checkChildList widgetId = " + widgetId
                            + ", widgetConfigDirFile = " + file2.getAbsolutePath());
                }

                // Each entry is parsed and saved on its own; insertConfigJson catches its own
                // exceptions, so one bad entry does not stop the loop.
                insertConfigJson(file2, checkFromType);
            }
        }
    }

    /**
     * 检测并删除图片
     */
    public static void checkDeleteImg() {
        // Builds the set of wallpaper file names referenced by any plan in diy_plan/plan. It then
        // deletes every image in the diy directory that no plan references, together with its "s_"
        // thumbnail.
        File diySaveIniFileDirPath = FlockerUtils
                .getOrCreateDir(GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/plan/");

        String[] tempIniFileName1 = getDiySaveIniFileName(diySaveIniFileDirPath);

        int tempIniSize = tempIniFileName1 == null ? 0 : tempIniFileName1.length;
        // With no plan files the method returns before scanning images, so nothing is deleted.
        if (tempIniSize == 0) return;
        StringBuilder sb = new StringBuilder();
        sb.append(diySaveIniFileDirPath.getPath()).append("/");
        StringBuilder sb1 = new StringBuilder();

        DiyRmsBean bean = null;
        String[] tempIniFileName = null;
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < tempIniSize; i++) {
            tempIniFileName = tempIniFileName1;
            if (!TextUtils.isEmpty(tempIniFileName[i])) {
                sb1.delete(0, sb1.length());
                // Full path of the plan file: the directory, a slash, then the ini name.
                sb1.append(sb.toString()).append(tempIniFileName[i]);

                bean = readExternalDiyPlan(sb1.toString());

                if (bean != null) {
                    // Each scenery row's sdurlkey holds the full image path of one wallpaper in
                    // this plan.
                    List<TabSceneryBean> list = bean.getNewWallPaperAll();

                    for (TabSceneryBean tempBean : list) {
                        if (tempBean == null) continue;

                        String url = tempBean.getSdurlkey();
                        if (!TextUtils.isEmpty(url)) {
                            // Keeps the part after the last slash, so "/r/DockLock_Full/diy/12.jg"
                            // gives "12.jg". With no slash, lastIndexOf gives -1 and the whole key
                            // is kept.
                            String fileName = url.substring(url.lastIndexOf("/") + 1);

                            if (fileName == null || map.containsKey(fileName)) continue;
                            // Only the keys matter for the later lookup; the s_ values are only
                            // cleared, never read.
                            map.put(fileName, "s_" + fileName);
                        }
                    }
                }
            }
        }

        // While listing, getPicFileName also renames other image extensions to .jg and removes
        // matching directories. It returns only names without the s_ prefix, so each entry stands
        // for a full image together with its thumbnail.
        List<String> tempList = getPicFileName(FlockerUtils
                .getOrCreateDir("/DockLock_Full/diy/"));
        // 没有图片时返回 null
        if (tempList == null) return;

        // Walking from the end lets remove(i) drop referenced names without shifting entries that
        // have not been visited yet.
        for (int i = tempList.size() - 1; i >= 0; i--) {
            String fileName = tempList.get(i);
            if (map.containsKey(fileName)) {
                tempList.remove(i);
            }
        }

        int picSize = tempList.size();
        map.clear();
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "需要删除的 图片集合大小" + picSize);
        }

        for (int i = 0; i < picSize; i++) {
            String fileName = tempList.get(i);
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG, "diyPic file name " + fileName);
            }
            // The default wallpaper 00.jg is kept even when no plan references it. Every other
            // unreferenced name is deleted along with s_ plus that name.
            if (!fileName.equals("00.jg"))
                deleteFile("/DockLock_Full/diy/", fileName,
                        "s_" + fileName);
        }
    }

    /**
     * Syncs plan files into the diy table. Returns true when the sync ran to the end, or when
     * countPendingScenes reports a nonzero count and no file work is done. Returns false when
     * storage never became ready or an exception was thrown.
     */
    public static boolean checkDiyWallPaperFileName() {
        boolean result = false;
        try {
            mCheckDiyLock.lock();
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG, "checkDiyWallPaperFileName start");
            }

            long s = System.currentTimeMillis();
            // Waits up to 10 seconds for the storage root to be set, yielding the thread between
            // checks; this spins rather than sleeps.
            while (TextUtils.isEmpty(GlobalParam.getStoragePath())
                    && System.currentTimeMillis() - s <= 10000) {
                Thread.yield();
            }
            // Returning here still runs the finally block, so the lock is released.
            if (TextUtils.isEmpty(GlobalParam.getStoragePath())) return result;

            int state = DiySceneDao.countPendingScenes(FLockerApp.appContext);

            // Only a zero count from countPendingScenes leads to a sync; any other count ends the
            // method with true.
            boolean isInstallationUser = state == 0;
            if (!isInstallationUser) return true;
            File diySaveIniFileDirPath = FlockerUtils
                    .getOrCreateDir("/DockLock_Full/diy_plan/plan/");

            File file = new File(diySaveIniFileDirPath,
                    "diy_plan_check_config.cfg");

            // This value is read only for the debug log below.
            boolean isNeedAllSys = FlockerPreferences.getInstance(FLockerApp.appContext).getInt("prefs_diy_data_sync_state", 0) == 0;
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG, "checkDiyWallPaperFileName isNeedAllSys = " + isNeedAllSys);
            }

            String[] tempIniFileName = getDiySaveIniFileName(diySaveIniFileDirPath);

            int tempIniSize = tempIniFileName == null ? 0
                    : tempIniFileName.length;
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG, "checkDiyWallPaperFileName isInstallationUser = " + isInstallationUser);
            }

            // Always true at this point, since a nonzero count has already returned. Widget
            // configs are imported and the default wallpaper assets copied into the diy directory
            // before any plan is read.
            if (isInstallationUser) {
                checkDiyWidget();

                if (FlockerUtils.isStorageAvailable()) {
                    FlockerUtils.copyAssetsDir("Scene1/defwallpaper",
                            "/DockLock_Full/diy/", FLockerApp.appContext);
                }
            }

            // In the empty case, copyDefDiySave writes defplan.ini and resets the index to that
            // single name. Otherwise every existing ini is read into the table by sysDiyPlan.
            if (tempIniSize == 0) {// 用户是全新安装用户 或者是数据丢失用户
                copyDefDiySave(FLockerApp.appContext);
            } else {
                sysDiyPlan(file, diySaveIniFileDirPath, tempIniFileName);
            }

            // Scene 1's row is ensured only after the plans are in place. diySysFinish then stores
            // sync state 1 and broadcasts completion.
            addDiySceneToSceneTable(FLockerApp.appContext);

            diySysFinish();
            result = true;
        } catch (Exception e) {
            FileLogger.logError("ScapeDiyController->checkDiyWallPaperFileName exception:");
            e.printStackTrace();
        } finally {
            mCheckDiyLock.unlock();
        }
        return result;
    }

    /**
     * Imports widget configs only when the diy config table is empty, so repeated calls do not add
     * rows again. The plan config directory is read first, then the .zip names in the widget
     * directory.
     */
    public static void checkDiyWidget() {

        if (DiyConfigDao.count(FLockerApp.appContext) == 0) {
            checkChildList(new File(SceneResources.getPlanConfigPath()),
                           CHECK_FROM_SCENE1_WIDGET_CONFIG);
            checkChildList(SceneResources.getWidgetDir(),
                           CHECK_FROM_WIDGET_CONFIG);
        }
    }

    /**
     * Seeds the default plan "def". It creates image files named by the current time and one
     * selected scenery row pointing at diy/00.jg. It builds defplan.ini from the live scene state,
     * selects the plan in the diy table and writes an index holding only defplan.ini.
     */
    public static void copyDefDiySave(Context context) {
        String time_ = String.valueOf(System.currentTimeMillis());
        // With a timestamp of 1234, the full image is img/1234.jg and the thumbnail is
        // img/s_1234.jg.
        String fileName = time_ + ".jg";// 生成到目录中的文件名
        String thumbnailAssetsPath = GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/img/";
        String thumbPath = thumbnailAssetsPath + "s_"
                + fileName;
        String fullImgPath = thumbnailAssetsPath + fileName;

        // The plan's wallpaper is the current scene-1 wallpaper when one is recorded; otherwise it
        // is diy/00.jg under the storage root.
        SaveScapeElementBean temp_bean = getCurPath(FLockerApp.appContext, 1);
        String wallpaperPath = null;
        if (temp_bean != null) {
            wallpaperPath = temp_bean.getFileName();
        }
        if (TextUtils.isEmpty(wallpaperPath)) {
            wallpaperPath = GlobalParam.getStoragePath() + "/DockLock_Full/diy/00.jg";
        }
        // The default assets land in the img directory as 00.jg and s_00.jg and are then renamed
        // to the timestamped names; File.renameTo just returns false if an asset is absent.
        FlockerUtils.copyAssetsDir("Scene1/defwallpaper", "/DockLock_Full/diy_plan/img/", FLockerApp.appContext);

        File file1 = new File(
                FlockerUtils.getOrCreateDir(thumbnailAssetsPath), "00.jg");
        file1.renameTo(new File(thumbnailAssetsPath, fileName));
        file1 = new File(
                FlockerUtils.getOrCreateDir(thumbnailAssetsPath), "s_00.jg");
        file1.renameTo(new File(thumbnailAssetsPath, "s_" + fileName));

        File diy_def_file = FlockerUtils
                .getOrCreateDir("/DockLock_Full/diy/");

        StringBuilder path1 = new StringBuilder();
        path1.append(diy_def_file.getPath()).append("/");

        StringBuilder path11 = new StringBuilder();
        StringBuilder path22 = new StringBuilder();
        path11.append(path1.toString()).append("00.jg");
        path22.append(path1.toString()).append("s_00.jg");

        // 创建一个默认的SaveScapeElementBean对象
        String fileName_ = replaceFilName(path11.toString(), ".jg", ".jpg", ".jpeg", ".png", ".pg");

        String iconFileName_ = replaceFilName(path22.toString(), ".jg", ".jpg", ".jpeg", ".png", ".pg");

        // Both paths already end in .jg, so replaceFilName leaves them as they are; it only
        // changes names carrying one of the listed extensions.
        TabSceneryBean tabBean = new TabSceneryBean();
        tabBean.setSdurlkey(fileName_);

        SaveScapeElementBean scapeBean = new SaveScapeElementBean();
        scapeBean.setDiy(true);
        scapeBean.setIconFileName(iconFileName_);
        scapeBean.setFileName(fileName_);
        // The element bean travels as Gson JSON inside the scenery row, which is how getCurPath
        // later reads the file names back.
        String jsonScapeBean = new Gson().toJson(scapeBean, SaveScapeElementBean.class);
        tabBean.setJson(jsonScapeBean);
        tabBean.setSelect(true);
        scapeBean.onDestroy();

        // The scenery row is inserted and scene 1's current image set only when the key is
        // non-empty.
        if (!TextUtils.isEmpty(tabBean.getSdurlkey())) {
            SceneryTable.insertScenery(context, tabBean);
            saveDiyScape(context, 1, tabBean.getSdurlkey());
        }

        String planPath = GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/plan/defplan.ini";

        DiyRmsBean rmsBean = new DiyRmsBean();

        // Varargs order is plan path, code, name, thumbnail, full image, wallpaper, author,
        // description, label, privilege. The call also captures the live channel, change mode and
        // all scenery rows into the plan, and saves its table row.
        saveCurDiyPlan(rmsBean, planPath, "def", FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.def_diy_plan), thumbPath,
                fullImgPath, wallpaperPath, null, null, null,
                "0");

        // Marks "def" as the selected plan, with no share code.
        DiySceneDao.selectScene(FLockerApp.appContext,
                                "def",
                                null);

        // A fresh index object is written, so any earlier index file is replaced by one holding
        // only defplan.ini.
        DiyPlanSysBean sysBean = new DiyPlanSysBean();
        sysBean.diyPlanNameMap.put("defplan.ini", "defplan.ini");

        writeDiyPlanSysFile(sysBean);
    }

    /**
     * Gives an existing plan a new code and moves its files to names built from that code. The
     * bean passed in is modified and returned, not cloned. Returns null only for a null bean.
     */
    private static DiyRmsBean copyDiyPlan(DiyRmsBean bean, String uploadDiyCode) {
        if (bean == null) return null;
        String time_ = "";
        if (TextUtils.isEmpty(uploadDiyCode)) {
            // Without an upload code, the new code is the current time in milliseconds.
            time_ = String.valueOf(System.currentTimeMillis());
        } else {
            time_ = uploadDiyCode;
        }
        String oldDiyCode = bean.getCode();

        String old_thumbPath = bean.getThumbPath();
        String old_fullImgPath = bean.getFullImgPath();
        String old_rmsXmlPath = bean.getRmsXmlPath();
        String old_planPath = bean.getPlanPath();

        String thumbnailAssetsPath = GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/img/";

        String thumbnailPlanPath = GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/plan/";

        // For code "55_9" the new files are img/s_55_9.jg, img/55_9.jg, plan/55_9.xml and
        // plan/55_9.ini under the storage root.
        String planThumbPath = thumbnailAssetsPath + "s_" + time_ + ".jg";
        String new_fullImgPath = thumbnailAssetsPath + time_ + ".jg";
        String new_xmlPlanPath = thumbnailPlanPath + time_ + ".xml";
        String new_planPath = thumbnailPlanPath + time_ + ".ini";

        File file = new File(old_thumbPath);
        // Each file goes to copyFile only when its source exists; copyFile delegates to
        // FileUtils.moveFile.
        if (file.exists()) copyFile(old_thumbPath, planThumbPath);

        File file2 = new File(old_fullImgPath);
        if (file2.exists()) copyFile(old_fullImgPath, new_fullImgPath);

        File file3 = new File(old_rmsXmlPath);
        if (file3.exists()) copyFile(old_rmsXmlPath, new_xmlPlanPath);

        File f4 = new File(old_planPath);
        if (f4.exists()) copyFile(old_planPath, new_planPath);

        try {
            // Face settings and the preference keys inside the new xml are carried from the old
            // code to the new one, keyed by the part before the first underscore ("55_9" becomes
            // "55"). A failure here is logged and the copy still proceeds.
            DiyFaceUtil.copySpFile(oldDiyCode, time_);
            FlockerUtils.migratePrefKeys(new File(new_xmlPlanPath), getDiyCode(time_), getDiyCode(oldDiyCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The name, share code, share page and uploader are reset so that the copy stands as a
        // local plan.
        bean.setCode(time_);
        bean.setSceneName(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.diy_scene_name_null));
        bean.setThumbPath(planThumbPath);
        bean.setFullImgPath(new_fullImgPath);
        bean.setTime(System.currentTimeMillis());
        bean.setRmsXmlPath(new_xmlPlanPath);
        bean.setPlanPath(new_planPath);
        bean.setUploadUserId(null);
        bean.setShareCode(null);
        bean.setShareHtml(null);
        return bean;
    }

    /**
     * Creates the target's parent directories, then hands over to FileUtils.moveFile. Errors are
     * logged with both paths and are not reported to the caller.
     */
    private static void copyFile(String fromPath, String toPath) {
        try {
            File toPathFile = new File(toPath);
            if (!toPathFile.getParentFile().exists()) {
                toPathFile.getParentFile().mkdirs();
            }
            FileUtils.moveFile(fromPath, toPath);
            if (AppFeatures.debugLog) {
                FileLogger.verbose(TAG, "===>> copyFile result:"
                        + toPathFile.exists());
            }
        } catch (Exception e) {
            FileLogger.logError("ScapeDiyController->copyFile exception:");
            FileLogger.logError("fromPath:" + fromPath);
            FileLogger.logError("toPath:" + toPath);
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty plan named by the current time and returns that code, or null when storage
     * is unavailable. Deleting the live rms file first means the new plan does not start with the
     * previous scene's settings xml.
     */
    public static String createNewDiyPlane() {
        String time_ = null;
        if (FlockerUtils.isStorageAvailable()) {
            String diyRmsPath = SceneResources.getDiyRmsPath();
            File diyRmsFile = new File(diyRmsPath);
            if (diyRmsFile.exists()) {
                diyRmsFile.delete();
            }
            time_ = String.valueOf(System.currentTimeMillis());
            String thumbnailFileName = "s_" + time_ + ".jg";// 生成到目录中的文件名
            String fullImgFileName = time_ + ".jg";// 生成到目录中的文件名

            String thumbnailAssetsPath = GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/img/";

            String thumbnailPlanPath = GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/plan/";

            String diyFilePath = GlobalParam.getStoragePath() + "/DockLock_Full/diy/";

            String planThumbPath = thumbnailAssetsPath
                    + thumbnailFileName;
            String fullImgPath = thumbnailAssetsPath
                    + fullImgFileName;

            String wallpaperPath_ = diyFilePath + "00.jg";
            String iconFileName_ = diyFilePath + "s_" + "00.jg";

            String xmlPlanPath = thumbnailPlanPath + time_ + ".xml";
            // The default wallpaper assets go into img, where they become this plan's images, and
            // into diy, where 00.jg serves as the plan's wallpaper.
            FlockerUtils.copyAssetsDir("Scene1/defwallpaper", "/DockLock_Full/diy_plan/img/", FLockerApp.appContext);
            FlockerUtils.copyAssetsDir("Scene1/defwallpaper", "/DockLock_Full/diy/", FLockerApp.appContext);
            File file1 = new File(
                    FlockerUtils
                            .getOrCreateDir(thumbnailAssetsPath),
                    "00.jg");
            // Each rename happens only when the asset copy produced the file.
            if (file1.exists()) {
                file1.renameTo(new File(thumbnailAssetsPath,
                        fullImgFileName));
            }
            file1 = new File(
                    FlockerUtils
                            .getOrCreateDir(thumbnailAssetsPath),
                    "s_" + "00.jg");
            if (file1.exists()) {
                file1.renameTo(new File(thumbnailAssetsPath,
                        thumbnailFileName));
            }

            // The single scenery row points at diy/00.jg and is selected.
            TabSceneryBean temp_TabSceneryBean = new TabSceneryBean();
            temp_TabSceneryBean.setSdurlkey(wallpaperPath_);

            SaveScapeElementBean defSaveScapeElementBean = new SaveScapeElementBean();
            defSaveScapeElementBean.setDiy(true);
            defSaveScapeElementBean.setIconFileName(iconFileName_);
            defSaveScapeElementBean.setFileName(wallpaperPath_);
            String defSaveScapeElementBeanJson = new Gson().toJson(defSaveScapeElementBean, SaveScapeElementBean.class);

            temp_TabSceneryBean.setJson(defSaveScapeElementBeanJson);
            temp_TabSceneryBean.setSelect(true);
            defSaveScapeElementBean.onDestroy();

            List<TabSceneryBean> tempAllwallList = new ArrayList<TabSceneryBean>(1);
            tempAllwallList.add(temp_TabSceneryBean);

            DiyRmsBean diyDefPlanRmsBean = new DiyRmsBean();
            diyDefPlanRmsBean.setCode(time_);
            diyDefPlanRmsBean.setSceneName(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.diy_scene_name_null));
            diyDefPlanRmsBean.setThumbPath(planThumbPath);
            diyDefPlanRmsBean.setFullImgPath(fullImgPath);
            diyDefPlanRmsBean.setTime(1);
            String planPath = thumbnailPlanPath + time_ + ".ini";
            diyDefPlanRmsBean.setPlanPath(planPath);

            diyDefPlanRmsBean.setWallPaperPath(wallpaperPath_);
            diyDefPlanRmsBean.setNewWallPaperAll(tempAllwallList);

            diyDefPlanRmsBean.setRmsXmlPath(xmlPlanPath);
            // The media path follows the same naming, so code 1234 gives plan/1234.muc.
            diyDefPlanRmsBean.setMeidaPath(thumbnailPlanPath + time_ + ".muc");

            // needAll writes the media table to the .muc file. It copies the live rms xml only if
            // that file exists again, since it was deleted above.
            writeDiyPlanAllToExternal(diyDefPlanRmsBean, true);

            // The ini name is indexed before the table row is saved.
            diyPlanSysBeanAddOrDelete(true, FileUtils.getFileName(diyDefPlanRmsBean
                    .getPlanPath()));

            DiySceneDao.saveScene(FLockerApp.appContext,
                    diyDefPlanRmsBean);
            diyDefPlanRmsBean.onDestroy();
        }
        return time_;
    }

    /**
     * Deletes a plan's files, its index entry, its scene folder and its diy table rows.
     */
    public static void deleteDiyPlan(String diyCode, String shareCode,
                                     String thumbPath, String fullImgPath, String planPath) {
        deleteDiyPlanAndTableData(diyCode, shareCode,
                                  thumbPath, fullImgPath, planPath, true);
    }

    /**
     * When isdeleteDiyTableData is set, rows are removed or reset depending on whether the share
     * code maps back to this plan. File removal, the index update and the scene folder deletion
     * run in every case.
     */
    public static void deleteDiyPlanAndTableData(String diyCode,
                                                 String shareCode, String thumbPath, String fullImgPath,
                                                 String planPath, boolean isdeleteDiyTableData) {
        if (isdeleteDiyTableData) {
            Context context = FLockerApp.appContext;

            String findDiyCode = null;
            if (!TextUtils.isEmpty(shareCode)) {

                if (!TextUtils.isEmpty(shareCode)) {
                    // Finds the code of the row that currently holds this share code, if any.
                    findDiyCode = DiySceneDao.getCodeByShareCode(context,
                            shareCode);
                }
                // Same plan: its row is deleted, and any other row with the same share code is
                // reset to state 1, process_state 0 and time 0. diyCode must be non-null here.
                if (diyCode.equals(findDiyCode)) {
                    ContentValues cv = new ContentValues(3);
                    cv.put("state", 1);
                    cv.put("process_state", 0);
                    cv.put("time", 0);
                    context.getContentResolver().delete(
                            SceneDiySaveColumns.contentUri,
                            "code=?",
                            new String[]{diyCode});

                    int updateState = context.getContentResolver().update(
                            SceneDiySaveColumns.contentUri, cv,
                            "share_code=?",
                            new String[]{shareCode});
                    if (updateState <= 0) {
                    }
                } else {

                    // Different plan: the row that holds the share code is deleted, and this
                    // plan's own row is reset to the same three values instead.
                    context.getContentResolver().delete(
                            SceneDiySaveColumns.contentUri,
                            "code=?",
                            new String[]{findDiyCode});
                    ContentValues cv = new ContentValues(3);
                    cv.put("state", 1);
                    cv.put("process_state", 0);
                    cv.put("time", 0);

                    int updateState = context.getContentResolver().update(
                            SceneDiySaveColumns.contentUri, cv,
                            "code=?",
                            new String[]{diyCode});
                    if (updateState <= 0) {
                    }
                }
            } else {
                // Without a share code, the plan's row is simply deleted.
                context.getContentResolver().delete(
                        SceneDiySaveColumns.contentUri,
                        "code=?",
                        new String[]{diyCode});
            }
        }

        // deleteFile joins only the file name of each path to the directory, so full paths and
        // bare names both work.
        deleteFile(GlobalParam.getStoragePath()
                + "/DockLock_Full/diy_plan/img/", thumbPath, fullImgPath);
        deleteFile(GlobalParam.getStoragePath()
                + "/DockLock_Full/diy_plan/plan/", planPath);
        // The xml and media files share the ini's base name, so "plan/1234.ini" gives 1234.xml and
        // 1234.muc. String.replace changes every ".ini" in the string.
        String rsmXmlPath = planPath.replace(".ini", ".xml");
        deleteFile(GlobalParam.getStoragePath()
                + "/DockLock_Full/diy_plan/plan/", rsmXmlPath);
        String meidaPath = planPath.replace(".ini", ".muc");
        deleteFile(GlobalParam.getStoragePath()
                + "/DockLock_Full/diy_plan/plan/", meidaPath);

        // Removing the last indexed name deletes the index file itself.
        diyPlanSysBeanAddOrDelete(false, FileUtils.getFileName(planPath));

        try {
            // The plan's folder Scene1/DEFAULT_<code> is deleted recursively; an IOException is
            // only logged.
            File file = FlockerUtils.getDiyFile("/DockLock_Full/Scene1/DEFAULT_" + diyCode + "/");
            if (file != null && file.exists()) {
                FileUtils.deleteDirectory(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each named file inside diyPath, creating diyPath if it does not exist. Empty names
     * and absent files are skipped, and only the final name part of each argument is used.
     */
    public static void deleteFile(String diyPath, String... fileNames) {
        File diyFile = FlockerUtils.getOrCreateDir(diyPath);

        if (fileNames != null) {
            File f = null;
            for (String path : fileNames) {
                if (!TextUtils.isEmpty(path)) {
                    f = new File(diyFile, FileUtils.getFileName(path));
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Reads the index, adds or removes one name and writes it back. mLock is taken separately for
     * the read and for the write, not across both.
     */
    private static void diyPlanSysBeanAddOrDelete(boolean isAdd,
                                                  String iniFileName) {
        DiyPlanSysBean diyPlanSysBean = getDiyPlanSysBean();
        if (isAdd) {
            if (!diyPlanSysBean.diyPlanNameMap.containsKey(iniFileName)) {
                diyPlanSysBean.diyPlanNameMap.put(iniFileName, iniFileName);
            }
        } else {
            if (diyPlanSysBean.diyPlanNameMap.containsKey(iniFileName)) {
                diyPlanSysBean.diyPlanNameMap.remove(iniFileName);
            }
            // An empty index is removed rather than written with a zero count. The next sync then
            // sees no index file and handles every ini in sysDiyPlan's no-index branch.
            if (diyPlanSysBean.diyPlanNameMap.size() == 0) {
                deleteFile(GlobalParam.getStoragePath()
                        + "/DockLock_Full/diy_plan/plan/",
                        "diy_plan_check_config.cfg");
                return;
            }
        }
        writeDiyPlanSysFile(diyPlanSysBean);
    }


    /**
     * 用于diy场景修复。
     */
    public static void diyPlanUpdateFixes() {
        // Runs in the background: it may clear the tables, then re-imports only the selected plan
        // and applies it to scene 1.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (AppFeatures.debugLog)
                    FileLogger.info(TAG, "diyPlanUpdateFixes start");
                long s = System.currentTimeMillis();
                // Polls every 100 ms for up to 10 seconds until both the storage root and the app
                // context are set. Either one still unset ends the task with a log line.
                while ((TextUtils.isEmpty(GlobalParam.getStoragePath()) || FLockerApp.appContext == null)
                        && System.currentTimeMillis() - s <= 10000) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(GlobalParam.getStoragePath())) {
                    if (AppFeatures.debugLog)
                        FileLogger.info(TAG, "GolbParam.getSaveSdPath() null");
                    return;
                }
                if (FLockerApp.appContext == null) {
                    if (AppFeatures.debugLog)
                        FileLogger.info(TAG, "FLockerApp.appContext null");
                    return;
                }

                File diySaveIniFileDirPath = FlockerUtils
                        .getOrCreateDir("/DockLock_Full/diy_plan/plan/");

                File file = new File(diySaveIniFileDirPath,
                        "diy_plan_check_config.cfg");

                // The selected plan path is read first so that it survives the deletes below.
                String oldSelectPath = DiySceneDao
                        .getSelectedPlanPath(FLockerApp.appContext);
                int state = FlockerPreferences.getInstance(FLockerApp.appContext).getInt("prefs_diy_data_sync_state", 0);

                boolean isNeedAllSys = state == 0;

                SharedPreferences sharedPreferences = FLockerApp.appContext
                        .getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
                boolean isInstallationUser = sharedPreferences.getBoolean("prefs_diy_data_sync", false);
                // A full clear happens only when the sync state preference is 0 and the
                // prefs_diy_data_sync flag in default_shared_prefs is false. The clear empties the
                // scenery table and deletes diy rows with self=1.
                isNeedAllSys = !isInstallationUser && isNeedAllSys;
                if (isNeedAllSys) {
                    if (AppFeatures.debugLog) {
                        FileLogger.info(TAG, "删除风景类数据库表");
                    }
                    SceneryTable.deleteSceneries(FLockerApp.appContext, null);
                    if (AppFeatures.debugLog) {
                        FileLogger.info(TAG, "删除diy场景表");
                    }
                    FLockerApp.appContext
                            .getContentResolver()
                            .delete(SceneDiySaveColumns.contentUri,
                                    "self=?",
                                    new String[]{"1"});
                }

                if (!TextUtils.isEmpty(oldSelectPath)) {
                    // Only the selected ini is passed to sysDiyPlan, so a single plan is
                    // re-imported and indexed.
                    sysDiyPlan(file, diySaveIniFileDirPath, new String[]{FileUtils.getFileName(oldSelectPath)});

                    DiyRmsBean bean11 = readExternalDiyPlan(oldSelectPath);
                    if (bean11 != null) {
                        // Reselects the plan, makes its wallpaper current for scene 1 and adds its
                        // scenery rows back.
                        DiySceneDao
                                .selectScene(FLockerApp.appContext,
                                        bean11.getCode(),
                                        bean11.getShareCode());
                        saveDiyScape(FLockerApp.appContext,
                                1, bean11.getWallPaperPath());

                        SceneryTable.addSceneries(FLockerApp.appContext,
                                bean11.getNewWallPaperAll());

                        String iniFileName = FileUtils.getFileName(bean11.getPlanPath());
                        File file1 = FlockerUtils
                                .getOrCreateDir(GlobalParam.getStoragePath()
                                        + "/DockLock_Full/diy_plan/");
                        if (file1.exists()) {
                            FlockerUtils.copyApkFile(file1, "plan/"
                                    + iniFileName);
                        }

                        // Asks listeners to reload scene 1 once its plan is applied.
                        Intent intent = new Intent(
                                "com.brilezo.lock.scence.reload");
                        intent.putExtra("sceneId", 1);
                        FLockerApp.appContext.sendBroadcast(intent);
                    } else {
                        if (AppFeatures.debugLog)
                            FileLogger.info(TAG, "bean  null");
                    }
                }
            }
        });
    }

    /**
     * Stores sync state 1 with a synchronous commit; checkDiyWallPaperFileName logs this value and
     * diyPlanUpdateFixes reads it. Then it broadcasts state 1. insertDiyPlan sends the same action
     * with state 0 and progress counts.
     */
    private static void diySysFinish() {
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "发送ok广播");
        }
        FlockerPreferences.getInstance(FLockerApp.appContext).edit().putInt("prefs_diy_data_sync_state", 1).commit();

        Intent intent = new Intent("com.brilezo.lock.diy.scene.sync.state.change");
        intent.putExtra("state", 1);
        FLockerApp.appContext.sendBroadcast(intent);
    }

    /**
     * Turns a downloaded plan into a local one. The ini named by the download's code is copied
     * under a new upload code, tagged with the share data, scaled to this screen, written and
     * indexed. The old files are removed before the new row is saved.
     */
    public static void downDiyFinishInsertTable(DiySceneData diyData) {
        if (diyData == null) return;
        String diyCode_ = diyData.getDiyCode();

        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "diyCode = " + diyCode_);
        }

        if (TextUtils.isEmpty(diyCode_)) return;
        int index_ = diyCode_.indexOf("_");

        String planName;
        // A code without an underscore is ignored; the user id is the text after the first
        // underscore.
        if (index_ == -1) return;
        String userId = diyCode_.substring(index_ + 1, diyCode_.length());


        // Codes starting with def map to defplan_<user>, so "def_42" gives plan/defplan_42.ini,
        // while "1234_42" keeps its own name, plan/1234_42.ini.
        if (diyCode_.startsWith("def")) {
            planName = "defplan" + "_" + userId;
        } else {
            planName = diyCode_;
        }
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "planName = " + planName);
        }
        String path = GlobalParam.getStoragePath()
                + "/DockLock_Full/diy_plan/plan/" + planName + ".ini";

        if (AppFeatures.debugLog)
            FileLogger.info(TAG, "path = " + path);

        File fileTemp = new File(path);
        // Nothing is done unless that ini already exists on storage.
        if (!fileTemp.exists()) return;

        DiyRmsBean bean = readExternalDiyPlan(path);

        String uploadUserId = userId;
        // The new code is the current time plus the same user id, for example 5678_42.
        String uploadCode = System.currentTimeMillis() + "_" + uploadUserId;

        String shareCode = diyData.getShareCode();
        String shareHtml = diyData.getShareHtml();
        byte privilege = diyData.getPrivilege();
        String oldUploadCode = diyData.getDiyCode();
        String sceneName = diyData.getSceneName();
        String author = diyData.getAuthorName();

        // These are captured before copyDiyPlan overwrites the paths on the same bean; they are
        // needed to delete the old files below.
        String old_thumbPath = bean.getThumbPath();
        String old_fullImgPath = bean.getFullImgPath();

        DiyRmsBean copy_bean = copyDiyPlan(bean, uploadCode);
        copy_bean.setUploadUserId(uploadUserId);
        copy_bean.setShareCode(shareCode);
        copy_bean.setShareHtml(shareHtml);
        copy_bean.setPrivilege(privilege);
        copy_bean.setOldUploadCode(oldUploadCode);
        copy_bean.setSceneName(sceneName);
        copy_bean.setAuthor(author);

        // Only the ini is written here; copyDiyPlan has already put the xml in place under the new
        // name.
        writeDiyPlanToExternal(copy_bean);
        diyPlanSysBeanAddOrDelete(true,
                FileUtils.getFileName(copy_bean.getPlanPath()));

        File file = new File(copy_bean.getRmsXmlPath());
        // A non-empty entry read from the new xml is flagged in SceneCodeSettings.
        String stringEntry = FlockerUtils.getStringEntry(file);
        if (!TextUtils.isEmpty(stringEntry)) {
            SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
            sceneCodeSettings.setFlagByKey(stringEntry, true);
            sceneCodeSettings.close();
        }

        /************************算缩放比例*********************************/

        //全屏幕大小
        int rangeW = PackageUtils.getScreenWidth(FLockerApp.appContext);
        int rangeH = PackageUtils.getScreenHeight(FLockerApp.appContext, true);
        // Both the screen and the source size are ordered short side first, so orientation does
        // not affect the scale.
        int minW = Math.min(rangeW, rangeH);
        int minH = Math.max(rangeW, rangeH);

        //获取的比例
        int rh = diyData.getRh();
        int rv = diyData.getRv();
        int minRh = Math.min(rh, rv);
        int minRv = Math.max(rh, rv);

        //xml配置子项在全屏幕下的坐标缩放
        float scaleX = (minW * 1.0f) / (minRh == 0 ? 1 : minRh);
        float scaleY = (minH * 1.0f) / (minRv == 0 ? 1 : minRv);
        if (AppFeatures.debugLog)
            FileLogger.info(TAG, "zoomX = " + scaleX + ", zoomY = " + scaleY);
        // Rescales the positions stored in the new xml by the two factors.
        FlockerUtils.scaleDiyPlan(file, scaleX == 0 ? 1 : scaleX, scaleY == 0 ? 1
                : scaleY);
        StatisticsReporter.reportDiyApplied(diyData.getShareCode());
        SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
        SceneCodeSettings.setSceneCodeGuideFor(null, 1, diyData.getDiyCode());
        sceneCodeSettings.close();

        // With the table flag false, only the old files, the old index entry and the scene folder
        // are removed, and the row handling is skipped. saveScene then stores the new plan's row.
        deleteDiyPlanAndTableData(diyCode_, shareCode,
                old_thumbPath, old_fullImgPath, path, false);

        DiySceneDao.saveScene(FLockerApp.appContext,
                copy_bean);
    }

    /**
     * Rebases a stored path onto the current storage root: "/old/DockLock_Full/diy/1.jg" and
     * "diy/1.jg" both become <root>/DockLock_Full/diy/1.jg. Null or empty input gives null.
     */
    public static String getCurAbsolutePath(String fileName) {
        String absolutePath = null;
        if (!TextUtils.isEmpty(fileName)) {
            if (!fileName.startsWith("/DockLock_Full/")) {
                if (fileName.contains("/DockLock_Full/")) {
                    int indexOf = fileName.indexOf("/DockLock_Full/");
                    fileName = fileName.substring(indexOf);
                } else {
                    fileName = "/DockLock_Full/" + fileName;
                }
            }

            absolutePath = GlobalParam.getStoragePath()
                    + fileName;
        }
        return absolutePath;
    }

    /**
     * Finds a scene's current wallpaper. The object-type-9501 element gives the current image key,
     * the scenery row with that key holds a JSON element bean, and that bean is returned. Any
     * missing step gives null.
     */
    public static SaveScapeElementBean getCurPath(Context context, int scence) {
        JsonElement js = SceneDao.getSceneElement(context, scence, 9501);
        if (AppFeatures.debugLog) {
            FileLogger
                    .verbose(TAG, "===>>  getCurPath js == null ?  "
                            + (js == null));
        }

        SaveScapeElementBean bean = null;
        if (js != null) {
            String mCurScapeImg = js.getCurScapeImg();
            if (AppFeatures.debugLog) {
                FileLogger
                        .verbose(TAG, "===>>  getCurPath mCurScapeImg =  "
                                + mCurScapeImg);
            }
            if (!TextUtils.isEmpty(mCurScapeImg)) {
                TabSceneryBean tab = SceneryTable.querySceneryByKey(context, mCurScapeImg);

                if (AppFeatures.debugLog) {
                    FileLogger
                            .verbose(TAG, "===>>  tab == null ? " + (tab == null)
                                    + " tab json =  ?  "
                                    + (tab == null ? null : tab.getJson()));
                }

                if (tab != null && !TextUtils.isEmpty(tab.getJson())) {
                    bean = new Gson().fromJson(tab.getJson(), SaveScapeElementBean.class);
                }
            }

        }

        return bean;
    }

    /**
     * Returns null when the file cannot be opened; the caller owns the stream and must close it.
     */
    public static DataInputStream getDataInputStream(String path) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(new File(path)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Returns the part of a code before its first underscore, so "1234_42" gives "1234". A code
     * without an underscore comes back whole, and null or empty gives "".
     */
    public static String getDiyCode(String diyCode) {
        if (TextUtils.isEmpty(diyCode)) return "";
        int index_ = diyCode.indexOf("_");
        String truePath = diyCode;
        if (index_ != -1) truePath = diyCode.substring(0, index_);
        return truePath;
    }

    /**
     * Turns a path or code into an ini file name. "def" becomes defplan.ini and "1234" becomes
     * 1234.ini. A name that already contains .ini after its first character is kept.
     */
    private static String getDiyPlanNameByPath(String path) {
        String iniFileName = FileUtils.getFileName(path);
        if (iniFileName.equals("def")) iniFileName = "defplan.ini";

        int index = iniFileName.indexOf(".ini");
        if (index <= 0) iniFileName += ".ini";
        return iniFileName;
    }

    /**
     * Loads the index: an int count followed by that many writeUTF strings. It never returns null.
     * An absent file, a count of zero or less, or an error before any entry gives an empty object,
     * while entries read before a later error are kept.
     */
    private static DiyPlanSysBean getDiyPlanSysBean() {
        DiyPlanSysBean diyPlanSysBean = null;
        DataInputStream dataInputStream = null;
        FileInputStream fiStream = null;
        try {
            mLock.lock();
            File cfgFile = new File(
                    FlockerUtils
                            .getOrCreateDir("/DockLock_Full/diy_plan/plan/"),
                    "diy_plan_check_config.cfg");

            if (cfgFile.exists()) {
                fiStream = new FileInputStream(cfgFile);
                dataInputStream = new DataInputStream(fiStream);
                String readUTF;
                int diyPlanSize = dataInputStream.readInt();
                if (diyPlanSize > 0) {
                    diyPlanSysBean = new DiyPlanSysBean();
                }
                for (int i = 0; i < diyPlanSize; i++) {
                    readUTF = dataInputStream.readUTF();
                    if (!diyPlanSysBean.diyPlanNameMap.containsKey(readUTF)) {
                        diyPlanSysBean.diyPlanNameMap.put(readUTF, readUTF);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fiStream != null) fiStream.close();
                if (dataInputStream != null) dataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mLock.unlock();
        }

        if (diyPlanSysBean == null) {
            diyPlanSysBean = new DiyPlanSysBean();
        }

        return diyPlanSysBean;
    }

    /**
     * Lists regular files ending in .ini, logging each name seen; returns null if the directory
     * cannot be listed.
     */
    private static String[] getDiySaveIniFileName(File scanPath) {
        String[] tempIniFileName = null;
        tempIniFileName = scanPath.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File file = new File(dir, filename);
                FileLogger.info(TAG, "list name = " + filename);
                return (filename.endsWith(".ini")) && !file.isDirectory();
            }
        });
        return tempIniFileName;
    }

    /**
     * 替换文件名
     */
    public static String getNewAbsolutePathByName(String oldPath,
                                                  String needReplaceName,
                                                  String needReplaceEtName) {
        String newPathName = "";
        String oldFile = oldPath;
        int index = oldFile.lastIndexOf("/");
        String filePath = "";
        if (index != -1) filePath = oldFile.substring(0, index + 1);
        newPathName = filePath
                + needReplaceName + needReplaceEtName;
        return newPathName;
    }

    /**
     * Same as the three-argument form, with the underscore search starting at the first character.
     */
    public static String getNewFileNamePath(String path, String newTag_) {
        return getNewFileNamePath(path, newTag_, false);
    }

    /**
     * Retags a file name with a user id. Any suffix from the first underscore of the base name is
     * dropped, and "_" plus newTag_ is put before the extension. "/p/1234_7.ini" with "42" gives
     * "/p/1234_42.ini", and "1234" gives "1234_42". A null tag only strips the suffix; a null or
     * empty path gives null.
     */
    public static String getNewFileNamePath(String path, String newTag_, boolean isIconName) {
        if (TextUtils.isEmpty(path)) return null;

        String oldFile = "";
        int p = path.lastIndexOf("/");
        String filePath = p != -1 ? path.substring(0, p + 1) : "";

        oldFile = path.substring(p + 1);

        String oldFileName = "";
        String etName = "";// .jg...

        p = oldFile.lastIndexOf(".");
        if (p != -1) {
            oldFileName = oldFile.substring(0, p);
            etName = oldFile.substring(p, oldFile.length());
        } else {
            oldFileName = oldFile;
        }

        // For icon names the search starts at index 2, so the s_ prefix survives and "s_1234_7.jg"
        // becomes "s_1234_42.jg". Searching from index 0 would cut at position 1 and give
        // "s_42.jg".
        p = oldFileName.indexOf("_", isIconName ? 2 : 0);
        if (p != -1) oldFileName = oldFileName.substring(0, p);

        String finalPath = filePath + oldFileName
                + (newTag_ == null ? "" : "_" + newTag_) + etName;
        return finalPath;
    }

    /**
     * Reads a plan in the older format: one writeUTF JSON string whose mWallPaperAll array is
     * converted into the newer scenery row list. Returns null for empty JSON. A JSON error after
     * the Gson parse leaves the partly converted bean as the result.
     */
    private static DiyRmsBean getOldDiyRmsBeanSys(String path) {
        DataInputStream in = getDataInputStream(path);
        DiyRmsBean bean = null;
        try {
            String json = in.readUTF();
            if (AppFeatures.debugLog)
                FileLogger.info(TAG, "获得旧版本json数据为空吗？ " + (json == null));
            if (TextUtils.isEmpty(json)) return null;
            if (AppFeatures.debugLog)
                FileLogger.info(TAG, "获得旧版本json数据为 " + json);
            bean = new Gson().fromJson(json, DiyRmsBean.class);

            if (bean.getWallPaperAll() != null
                    && bean.getWallPaperAll().size() != 0) {
                if (AppFeatures.debugLog)
                    FileLogger
                            .info(TAG, "获得旧版本WallPaperAll()个数 " + bean.getWallPaperAll().size());

                List<TabSceneryBean> list = new ArrayList<TabSceneryBean>();

                // The array is read again through org.json, because each entry's fields are
                // matched by their values rather than their keys.
                JSONObject jo = new JSONObject(json);
                JSONArray jsonArray = jo.getJSONArray("mWallPaperAll");
                int arraySize = jsonArray.length();
                if (AppFeatures.debugLog)
                    FileLogger
                            .info(TAG, "获得旧版本WallPaperAll()个数 " + arraySize);

                for (int k = 0; k < arraySize; k++) {
                    TabSceneryBean tabSceneryBean = new TabSceneryBean();

                    JSONObject finalJsonObject = jsonArray.getJSONObject(k);

                    Iterator finalJsonObjectKeySet = finalJsonObject.keys();

                    while (finalJsonObjectKeySet.hasNext()) {
                        String strKey = finalJsonObjectKeySet.next()
                                .toString();
                        if (AppFeatures.debugLog)
                            FileLogger.info(TAG, "获得旧版本Key " + strKey);

                        String strValue = finalJsonObject.getString(strKey);

                        if (AppFeatures.debugLog)
                            FileLogger.info(TAG, "获得旧版本value " + strValue);

                        // Classification looks only at the value. "true" or "false" sets the
                        // selection, a value containing s_ is taken as the element JSON, and
                        // anything else becomes the sdurlkey.
                        if (strValue.equals("false") || strValue.equals("true")) {
                            if (AppFeatures.debugLog)
                                FileLogger.info(TAG, "获得旧版本isSelect = "
                                        + strValue);
                            tabSceneryBean.setSelect(strValue.equals("true"));

                            if (AppFeatures.debugLog)
                                FileLogger.info(TAG,
                                        "获得新版本tabSceneryBean  isSelect= "

                                                + tabSceneryBean.isSelect());
                        } else {
                            if (strValue.contains("s_")) {
                                if (AppFeatures.debugLog)
                                    FileLogger.info(TAG, "获得旧版本Json = " + strValue);
                                tabSceneryBean.setJson(strValue);
                            } else {
                                if (AppFeatures.debugLog)
                                    FileLogger.info(TAG, "获得旧版本SdUrlKey = "
                                            + strValue);
                                tabSceneryBean.setSdurlkey(strValue);
                            }
                        }
                    }
                    list.add(tabSceneryBean);
                }
                // The new list replaces the current one only when at least one entry was
                // converted.
                if (list.size() != 0) {
                    bean.setNewWallPaperAll(list);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return bean;
    }

    /**
     * Lists full-image names in the diy directory, with side effects. Files ending in .jpg, .jpeg,
     * .png or .pg are renamed to .jg, and a directory whose name passes the test is deleted;
     * File.delete removes only an empty one. Returns null when no name passes.
     */
    private static List<String> getPicFileName(File picPath) {
        // Evaluates to "diy_dev_shar.jg"; names ending with it are left out of the list.
        String newimgErrFileName = replaceFilName("diy_dev_shar.jpg", ".jg", ".jpg", ".jpeg", ".png", ".pg");

        String[] tempPicFileName = picPath.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);

                // 其它图片后缀统一改名为 .jg
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".pg")) {
                    name = replaceFilName(name, ".jg", ".jpg", ".jpeg", ".png", ".pg");
                    if (!file.isDirectory()) {
                        file.renameTo(new File(dir, name));
                    }
                }
                FileLogger.info(TAG, "list name = " + name);
                // A name is accepted when it ends in .jg, is not the excluded name and does not
                // start with s_, so thumbnails are never listed.
                if (name.endsWith(".jg")
                        && !name.endsWith(newimgErrFileName) && !name.startsWith("s_")) {
                    if (!file.isDirectory()) {
                        return true;
                    }
                    file.delete();
                }
                return false;
            }
        });

        Map<String, String> tempMap = new HashMap<String, String>();
        List<String> tempList = new ArrayList<String>();
        String temp_picName = null;

        // Names are de-duplicated after stripping any s_ prefix, keeping first-seen order.
        for (int i = 0; i < tempPicFileName.length; i++) {
            String temp_picFilevalue = tempPicFileName[i];
            temp_picName = "";

            if (temp_picFilevalue.startsWith("s_")) {
                temp_picName = temp_picFilevalue.substring(2);
            } else {
                temp_picName = temp_picFilevalue;
            }

            if (!tempMap.containsKey(temp_picName)) {
                tempList.add(temp_picName);
                tempMap.put(temp_picName, temp_picFilevalue);
            }

        }
        int tempPicNameset = tempList.size();
        tempMap.clear();
        return tempPicNameset == 0 ? null : tempList;
    }

    /**
     * Parses a scenery row's JSON into its element bean; a null row or null JSON gives null.
     */
    private static SaveScapeElementBean getUpLoadSaveScapeElementBean(TabSceneryBean tab) {

        if (tab != null) {
            String json = tab.getJson();
            if (json != null) {
                return new Gson().fromJson(json, SaveScapeElementBean.class);
            }
        }

        return null;
    }

    /**
     * Type 1 reads the file as a binary config object. Type 2 reads widget.ini inside the given
     * directory through SceneResources and parses it as JSON. A parsed config is saved to the diy
     * config table; a null result and any exception are only logged.
     */
    private static void insertConfigJson(File file2, byte checkFromType) {
        try {
            Object json = null;
            switch (checkFromType) {
                case CHECK_FROM_SCENE1_WIDGET_CONFIG:
                    json = DrawUtil.readObject(new DataInputStream(new FileInputStream(file2)), JsonDiyConfig.class);
                    break;
                case CHECK_FROM_WIDGET_CONFIG:
                    File widgetConfigFile2 = new File(file2, "widget.ini");
                    byte[] bytesJson = FileUtils.readBytes(
                            SceneResources.openElementStream(widgetConfigFile2.getPath(), false));
                    if (bytesJson != null) {
                        json = DrawUtil.fromJson2(new String(bytesJson), JsonDiyConfig.class);
                    }
                    break;
            }
            if (json == null) {
                if (AppFeatures.debugLog)
                    FileLogger.info(TAG, "checkChildList configJson =  null ");
            } else {
                if (AppFeatures.debugLog)
                    FileLogger.info(TAG, "checkChildList configJson.state = " + ((JsonDiyConfig) json).getState());
                DiyConfigDao.save(FLockerApp.appContext, (JsonDiyConfig) json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each named ini under scanPath and inserts the plans into the diy table in batches of
     * ten, saving the index and broadcasting progress after each batch. Old-format plans are
     * converted along the way.
     */
    private static void insertDiyPlan(File scanPath, List<String> tempIniName,
                                      boolean isOldPlanSys, DiyPlanSysBean diyPlanSysBean,
                                      int nowSize, int totalSize) {
        try {
            Intent intent = new Intent("com.brilezo.lock.diy.scene.sync.state.change");
            intent.putExtra("state", 0);
            int tempIniSize = tempIniName.size();

            StringBuilder saveIniFileSb = new StringBuilder();
            saveIniFileSb.append(scanPath.getPath()).append("/");
            StringBuilder saveIniFileSb1 = new StringBuilder();
            DiyRmsBean bean = null;

            List<DiyRmsBean> rmsBeanList = new ArrayList<DiyRmsBean>();
            for (int i = 0; i < tempIniSize; i++) {
                // nowSize counts every name, including empty or unreadable ones that are skipped,
                // so skipped files still advance the progress count.
                nowSize++;
                if (TextUtils.isEmpty(tempIniName.get(i))) continue;

                saveIniFileSb1.delete(0, saveIniFileSb1.length());
                saveIniFileSb1.append(saveIniFileSb.toString())
                        .append(tempIniName.get(i));

                String path = saveIniFileSb1.toString();

                if (isOldPlanSys) {
                    bean = getOldDiyRmsBeanSys(path);
                } else {
                    bean = readExternalDiyPlan(path);
                }
                if (bean == null) continue;

                // An old-format plan is rewritten in the new format with the old wallpaper list
                // dropped, because its rows are now in the new list. Its name is added to the
                // in-memory index, which is saved with the next batch.
                if (isOldPlanSys) {
                    bean.setWallPaperAll(null);
                    writeDiyPlanToExternal(bean);
                    if (!diyPlanSysBean.diyPlanNameMap.containsKey(tempIniName.get(i))) {
                        diyPlanSysBean.diyPlanNameMap.put(tempIniName.get(i), tempIniName.get(i));
                    }
                }

                rmsBeanList.add(bean);

                // With 23 readable plans and a starting offset of 0, batches are reported at
                // nowSize 10, 20 and 23.
                if (rmsBeanList.size() < 10) continue;

                insertSceneDiyTable(rmsBeanList, intent, nowSize, totalSize, diyPlanSysBean);
                rmsBeanList.clear();
            }

            // Flushes the last partial batch.
            if (rmsBeanList.size() != 0) {
                insertSceneDiyTable(rmsBeanList, intent, nowSize, totalSize, diyPlanSysBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same Intent is reused for every batch, so each broadcast overwrites nowSize and
     * totalSize. The index is saved after each batch, so converted names are recorded even if a
     * later batch throws.
     */
    private static void insertSceneDiyTable(List<DiyRmsBean> rmsBeanList, Intent intent, int nowSize, int totalSize, DiyPlanSysBean diyPlanSysBean) {
        //Writing the data in the db in batches.
        DiySceneDao.insertScenes(FLockerApp.appContext,
                rmsBeanList);

        writeDiyPlanSysFile(diyPlanSysBean);

        intent.putExtra("nowSize", nowSize);
        intent.putExtra("totalSize", totalSize);

        FLockerApp.appContext.sendBroadcast(intent);
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "写入数据到数据库并发广播"
                    + " nowSize = "
                    + nowSize
                    + "，totalSize = "
                    + totalSize
            );
        }
    }

    /**
     * True only when GlobalParam.pageCount is 1 and appDir equals planPath.
     */
    public static boolean isCurUserDiyPlan(String planPath) {
        return GlobalParam.pageCount == 1 && GlobalParam.appDir.equals(planPath);
    }

    /**
     * Reads a plan file by name from the app's plan directory when isData is set, otherwise from
     * the external diy_plan/plan directory. An absent or unparsable file gives null.
     */
    private static DiyRmsBean readDiyPlan(String iniFileName, boolean isData) {
        File file = new File(isData ? SceneResources.getPlanDir(FLockerApp.appContext)
                : FlockerUtils.getOrCreateDir("/DockLock_Full/diy_plan/plan/"),
                iniFileName);
        if (file.exists()) {
            try {
                return DrawUtil.readObject(new DataInputStream(
                                new FileInputStream(file)),
                        DiyRmsBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads from the app's plan directory, with the same name mapping as readExternalDiyPlan.
     */
    public static DiyRmsBean readDiyPlanFromData(String path) {
        if (TextUtils.isEmpty(path)) return null;
        return readDiyPlan(getDiyPlanNameByPath(path), true);
    }


    /**
     * Packs a plan for upload under diy_up_load and returns the upload name. It returns null when
     * the bean is null or no folder name can be built. The archive holds the ini, images,
     * wallpapers and scene folder under renamed paths; the xml and thumbnail are placed beside the
     * zip folder.
     */
    public static String readDiyShareSources(DiyRmsBean bean) {
        if (bean == null) return null;

        AccountPrefs ap = new AccountPrefs(FLockerApp.appContext);
        String userId = ap.getUserId();
        ap.flush();

        boolean needReName = false;
        // A plan already uploaded by this user keeps its name: oldUploadCode if set, else its
        // code. Any other plan gets a new name, the current time tagged with the user id, for
        // example 9999_42.
        if (!TextUtils.isEmpty(bean.getUploadUserId())
                && userId.equals(bean.getUploadUserId())) {
            needReName = false;
        } else {
            needReName = true;
        }

        String uploadFileName;
        if (needReName) {
            uploadFileName = String.valueOf(System.currentTimeMillis());
            uploadFileName = getNewFileNamePath(uploadFileName, userId);
        } else {
            uploadFileName = TextUtils.isEmpty(bean.getOldUploadCode()) ? bean.getCode() : bean.getOldUploadCode();
        }

        //获得打包的diyplan
        DiyRmsBean upLoadBean = upLoadPlan(bean, userId, uploadFileName);

        String code_ = bean.getCode();
        // The working folder is named from the plan's code retagged with the user, so code 1234_7
        // and user 42 give diy_up_load/1234_42.
        String fileName = getNewFileNamePath(code_, userId);

        if (TextUtils.isEmpty(fileName)) return null;


        int index = fileName.lastIndexOf(".");

        String zipSavePath = fileName;
        if (index != -1) zipSavePath = fileName.substring(0, index);
        File file_ = FlockerUtils.getOrCreateDir("/DockLock_Full/diy_up_load/" + zipSavePath);

        if (file_.exists()) {
            String srcPath = file_.getAbsolutePath();
            if (!srcPath.endsWith("/") && !srcPath.endsWith("\\")) {
                srcPath = srcPath + "/";
            }


            // Everything under zip/ goes into the archive, in the same layout as storage: diy,
            // diy_plan/img and diy_plan/plan.
            String filePathFrom = srcPath + "zip/";

            /***************************创建资源文件夹*****************************/
            String savedDiyPath = filePathFrom + "diy/";
            FlockerUtils.getOrCreateDir(savedDiyPath);

            String savedDiyPlanImgPath = filePathFrom + "diy_plan/img/";
            FlockerUtils.getOrCreateDir(savedDiyPlanImgPath);

            String savedDiyPlanPlanPath = filePathFrom + "diy_plan/plan/";
            FlockerUtils.getOrCreateDir(savedDiyPlanPlanPath);

            // The renamed plan ini is written straight into the archive's plan folder.
            writeDiyPlanByPath(upLoadBean, savedDiyPlanPlanPath);

            File diyPlanFile = SceneResources.getPlanDir(FLockerApp.appContext);
            File diyFile = SceneResources.getImageDir(FLockerApp.appContext);

            // Sources are looked up by file name in the app's plan and image directories; targets
            // use the renamed names from upLoadBean.
            File rmsXmlFile = new File(diyPlanFile, FileUtils.getFileName(bean.getRmsXmlPath()));
            if (rmsXmlFile.exists()) copyFile(rmsXmlFile.getPath(), srcPath + FileUtils.getFileName(upLoadBean.getRmsXmlPath()));

            copyFile(bean.getThumbPath(), srcPath + FileUtils.getFileName(upLoadBean.getThumbPath()));

            copyFile(bean.getFullImgPath(), savedDiyPlanImgPath + FileUtils.getFileName(upLoadBean.getFullImgPath()));

            String wallPath = bean.getWallPaperPath();
            String stringPath = FileUtils.getFileName(wallPath);

            File wallPaperPathFile = new File(diyFile, stringPath);
            copyFile(wallPaperPathFile.getPath(), savedDiyPath + FileUtils.getFileName((upLoadBean.getWallPaperPath())));

            List<TabSceneryBean> oldWallPaperAll = bean.getNewWallPaperAll();
            List<TabSceneryBean> newWallPaperAll = upLoadBean.getNewWallPaperAll();


            // Per-wallpaper files are copied only when both lists are non-empty and equal in size,
            // pairing entries by index. Each pair copies the full image and the icon into zip/diy
            // under their new names.
            if (oldWallPaperAll != null && oldWallPaperAll.size() != 0 && newWallPaperAll != null && oldWallPaperAll.size() == newWallPaperAll.size()) {

                int oldWallSize = oldWallPaperAll.size();

                for (int i = 0; i < oldWallSize; i++) {

                    SaveScapeElementBean oldBean = getUpLoadSaveScapeElementBean(oldWallPaperAll.get(i));
                    SaveScapeElementBean newBean = getUpLoadSaveScapeElementBean(newWallPaperAll.get(i));
                    String oldIconName = FileUtils.getFileName(oldBean.getFileName());

                    File oldFile = new File(diyFile, oldIconName);
                    copyFile(oldFile.getPath(), savedDiyPath + FileUtils.getFileName(newBean.getFileName()));

                    String oldTrueName = FileUtils.getFileName(oldBean.getIconFileName());

                    File oldTrueFile = new File(diyFile, oldTrueName);
                    copyFile(oldTrueFile.getPath(), savedDiyPath + FileUtils.getFileName(newBean.getIconFileName()));
                }

            }

            // Preference keys inside the copied xml are moved from the plan's code prefix to the
            // upload name's prefix, both taken before the first underscore.
            String oldXmpFileName = srcPath + FileUtils.getFileName(upLoadBean.getRmsXmlPath());
            FlockerUtils.migratePrefKeys(new File(oldXmpFileName), getDiyCode(uploadFileName), getDiyCode(bean.getCode()));
            // The plan's scene folder is copied as Scene1/DEFAULT_<upload code> inside the
            // archive.
            File file2 = SceneResources.getSceneFile(bean.getCode());
            if (file2.exists()) {
                FileUtils.copyRecursively(file2, new File(filePathFrom + "Scene1/DEFAULT_" + upLoadBean.getCode()));
            }

            // The archive is written next to zip/ as <upload name>.zip.
            FileUtils.compressDirectory(filePathFrom, srcPath + uploadFileName + ".zip");

            return uploadFileName;
        }

        return null;
    }


    /**
     * Reads a plan from the external diy_plan/plan directory; accepts a full path or a code,
     * mapped as in getDiyPlanNameByPath.
     */
    public static DiyRmsBean readExternalDiyPlan(String path) {
        if (TextUtils.isEmpty(path)) return null;
        return readDiyPlan(getDiyPlanNameByPath(path), false);
    }

    /**
     * Replaces each listed substring, in order and wherever it occurs, with newReplaceName:
     * "a.png" becomes "a.jg" and "b.jpeg" becomes "b.jg". A null source or list returns the source
     * unchanged.
     */
    static String replaceFilName(String oldSrc,
                                 String newReplaceName, String... needReplacedFilNames) {
        String tempDstName = oldSrc;
        if (tempDstName != null && needReplacedFilNames != null) {
            for (String noJgName : needReplacedFilNames) {
                tempDstName = tempDstName.replace(
                        noJgName,
                        newReplaceName);
            }
        }
        return tempDstName;
    }

    /**
     * Applies a plan to live scene 1: settings xml, channel, change mode, media, current wallpaper
     * and the full scenery list.
     */
    public static void resetDiyRms(DiyRmsBean bean) {
        if (bean == null) return;
        String planPath = bean.getRmsXmlPath();
        String meidaPath = bean.getMeidaPath();

        if (!TextUtils.isEmpty(planPath)) {
            String rmsDiyPath = SceneResources.getDiyRmsPath();
            // The plan's xml in the app plan directory becomes the live rms file. When the plan
            // has no xml there, the live file is deleted so the previous scene's settings do not
            // carry over.
            File f = new File(SceneResources.getPlanDir(FLockerApp.appContext), FileUtils.getFileName(planPath));
            if (f.exists()) {
                copyFile(f.getAbsolutePath(), rmsDiyPath);
            } else {
                f = new File(rmsDiyPath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        SceneDatabase.setSceneChannel(FLockerApp.appContext, 1, bean.getSayCode());
        LockerSettings lockerSettings = new LockerSettings(FLockerApp.appContext, 1);
        lockerSettings.setChangeMode(bean.getChangeMode());
        lockerSettings.flush();
        String s_Path = bean.getWallPaperPath();

        // resetMedia clears the media table even when the plan has no media path.
        resetMedia(meidaPath);


        if (AppFeatures.debugLog) {
            FileLogger.verbose(TAG, "===>> resetDiyRms 保存当前壁纸数据");
            FileLogger.verbose(TAG, "===>> resetDiyRms s_Path:" + s_Path);
        }

        saveDiyScape(FLockerApp.appContext, 1, s_Path);

        if (AppFeatures.debugLog) {
            FileLogger.verbose(TAG, "===>> resetDiyRms deleteAllScenery ");
        }

        // All scenery rows are dropped before the plan's rows are added, so the table ends up
        // holding only this plan's wallpapers.
        SceneryTable.deleteSceneries(FLockerApp.appContext, null);
        List<TabSceneryBean> wallPaperAll = bean.getNewWallPaperAll();
        if (AppFeatures.debugLog) {
            int listSize = wallPaperAll == null ? 0 : wallPaperAll.size();
            FileLogger.verbose(TAG,
                    "===>> resetDiyRms sCanLoadFromApk = true " + " list size = "
                            + listSize);
        }

        if (wallPaperAll != null && wallPaperAll.size() != 0) {
            for (TabSceneryBean tabSceneryBean : wallPaperAll) {
                // Every stored path is rebased onto the current storage root, so a plan written
                // under another root points under the current one.
                tabSceneryBean
                        .setSdurlkey(getCurAbsolutePath(tabSceneryBean
                                .getSdurlkey()));

                String json = tabSceneryBean.getJson();
                if (json != null) {
                    SaveScapeElementBean bean1 = new Gson().fromJson(json, SaveScapeElementBean.class);

                    String wallpaperIconFileName = bean1.getIconFileName();
                    wallpaperIconFileName = getCurAbsolutePath(wallpaperIconFileName);
                    if (AppFeatures.debugLog) {
                        FileLogger.info(TAG, "获得wallpaperIconFileName  " + wallpaperIconFileName);
                    }
                    bean1.setIconFileName(wallpaperIconFileName);

                    wallpaperIconFileName = bean1.getFileName();
                    wallpaperIconFileName = getCurAbsolutePath(wallpaperIconFileName);
                    if (AppFeatures.debugLog) {
                        FileLogger.info(TAG, "获得FileName  " + wallpaperIconFileName);
                    }
                    bean1.setFileName(wallpaperIconFileName);

                    wallpaperIconFileName = bean1.getUnlockFileName();
                    wallpaperIconFileName = getCurAbsolutePath(wallpaperIconFileName);
                    if (AppFeatures.debugLog) {
                        FileLogger.info(TAG, "获得UnlockFileName  " + wallpaperIconFileName);
                    }

                    bean1.setUnlockFileName(wallpaperIconFileName);

                    json = new Gson().toJson(bean1, SaveScapeElementBean.class);
                    if (AppFeatures.debugLog)
                        FileLogger.info(TAG, "获得json =  " + json);

                    tabSceneryBean.setJson(json);
                    if (AppFeatures.debugLog) {
                        FileLogger.verbose(TAG, "wallPaperAll ===>> json =  "
                                + json);
                    }
                }
            }
        }

        if (AppFeatures.debugLog) {
            FileLogger.verbose(TAG, "===>> resetDiyRms addScenery ");
        }
        SceneryTable.addSceneries(FLockerApp.appContext, wallPaperAll);
    }

    /**
     * Empties the media table. When a path is given, it then loads the .muc of the same file name
     * from the app plan directory and inserts its list; read errors are only logged.
     */
    private static void resetMedia(String meidaPath) {
        FLockerApp.appContext.getContentResolver().delete(DiyMediaSetContract.contentUri, null, null);
        if (!TextUtils.isEmpty(meidaPath)) {
            String fileName = FileUtils.getFileName(meidaPath);
            String filePath = SceneResources.getPlanDir(FLockerApp.appContext).getPath();
            String absPath = new File(filePath, fileName).getPath();
            try {
                DiyMediaConfig mediaConfig = DrawUtil.readObject(new DataInputStream(new FileInputStream(absPath)), DiyMediaConfig.class);
                if (mediaConfig != null) {
                    MediaDao.insertAll(FLockerApp.appContext, mediaConfig.getMediaList());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the current live state into the plan file at bean's plan path, then copies the ini,
     * xml and media files into the app's plan directory. It returns the bean read from disk, or the
     * argument when the plan file is absent.
     */
    public static DiyRmsBean saveCurDiyPlan(DiyRmsBean bean) {
        if (bean == null) return null;
        String wallpaperPath = null;
        // The wallpaper saved into the plan is the one scene 1 currently shows, or null when none
        // is recorded.
        SaveScapeElementBean tempBean = getCurPath(
                FLockerApp.appContext, 1);
        if (AppFeatures.debugLog) {
            FileLogger.verbose(
                    TAG, "===>> saveCurDiyPlan get TempBean =  isNull ? " + (tempBean == null));
        }

        if (tempBean != null) {
            wallpaperPath = tempBean.getFileName();
            if (AppFeatures.debugLog) {
                FileLogger.verbose(TAG,
                        "===>> saveCurDiyPlan get wallpaperPath =  ? " + wallpaperPath);
            }
        }


        String rmsFileName = bean.getPlanPath();
        String zipSavePath = rmsFileName;

        // Starting from the bean stored on disk keeps the fields the varargs call does not set,
        // such as the share code and uploader. The argument is used only when no file exists.
        DiyRmsBean oldBean = readExternalDiyPlan(zipSavePath);
        if (oldBean == null) oldBean = bean;

        saveCurDiyPlan(oldBean,
                rmsFileName,
                bean.getCode(),
                bean.getSceneName(),
                bean.getThumbPath(),
                bean.getFullImgPath(),
                wallpaperPath,
                bean.getAuthor(),
                bean.getDescription(),
                bean.getLabel(),
                String.valueOf(bean.getPrivilege()));

        File rmsPlanFile = SceneResources.getPlanDir(FLockerApp.appContext);

        // The ini, xml and media files are then copied into the app plan directory, where
        // resetDiyRms and the upload read them.
        FileUtils.copyRecursively(new File(oldBean.getPlanPath()), rmsPlanFile);
        FileUtils.copyRecursively(new File(oldBean.getRmsXmlPath()), rmsPlanFile);
        FileUtils.copyRecursively(new File(oldBean.getMeidaPath()), rmsPlanFile);
        return oldBean;
    }

    /**
     * Saves the plan's own fields (author, name, description, label) to its plan file and the diy
     * table, and copies its files into the app's plan directory, where the upload reads them. Only
     * with isCurScene does the scene on screen give its wallpaper and settings, as in the
     * one-argument form; needAll also writes that scene's media and settings xml into the plan.
     */
    public static void saveCurDiyPlan(DiyRmsBean bean, boolean isCurScene, boolean needAll) {
        if (isCurScene) {
            saveCurDiyPlan(bean);
            return;
        }
        // The plan is written with its own fields, without reading the live channel, change mode
        // or scenery list.
        writeDiyPlanAllToExternal(bean, needAll);
        DiySceneDao.saveScene(FLockerApp.appContext, bean);
        File rmsPlanFile = SceneResources.getPlanDir(FLockerApp.appContext);
        FileUtils.copyRecursively(new File(bean.getPlanPath()), rmsPlanFile);
        FileUtils.copyRecursively(new File(bean.getRmsXmlPath()), rmsPlanFile);
        FileUtils.copyRecursively(new File(bean.getMeidaPath()), rmsPlanFile);
    }

    /**
     * Captures the live scene-1 state into bean and saves it. values holds ten strings in a fixed
     * order: plan path, code, name, thumbnail, full image, wallpaper, author, description, label,
     * privilege. The last must parse as an int, and fewer than ten values throws.
     */
    public static void saveCurDiyPlan(DiyRmsBean bean,
                                      String... values) {
        if (bean == null) return;
        int sayCode = SceneDatabase.getSceneChannel(FLockerApp.appContext, 1);
        LockerSettings lockerSettings = new LockerSettings(FLockerApp.appContext, 1);
        int changeMode = lockerSettings.getChangeMode();
        lockerSettings.flush();

        bean.setSayCode(sayCode);
        bean.setChangeMode(changeMode);

        // The plan's wallpaper list is replaced by every row of the scenery table.
        List<TabSceneryBean> allScenery = SceneryTable
                .listAll(FLockerApp.appContext);
        bean.setNewWallPaperAll(allScenery);

        bean.setPlanPath(values[0]);
        bean.setCode(values[1]);
        bean.setSceneName(values[2]);
        bean.setThumbPath(values[3]);
        bean.setFullImgPath(values[4]);
        bean.setWallPaperPath(values[5]);

        bean.setAuthor(values[6]);
        bean.setDescription(values[7]);
        bean.setLabel(values[8]);
        bean.setPrivilege(Integer.valueOf(values[9]));

        bean.setTime(System.currentTimeMillis());

        // The xml and media names follow the ini path, so "plan/1234.ini" gives plan/1234.muc and
        // plan/1234.xml.
        String meidaPath = values[0].replace(".ini", ".muc");
        String rmsXmlPath = values[0].replace(".ini", ".xml");
        bean.setMeidaPath(meidaPath);
        bean.setRmsXmlPath(rmsXmlPath);

        // With needAll true, the live media table and rms xml are written beside the ini.
        writeDiyPlanAllToExternal(bean, true);

        DiySceneDao.saveScene(FLockerApp.appContext,
                bean);
    }

    /**
     * Creates or updates the scene's object-type-9501 element so that its current image key is
     * mCurScapeImg; getCurPath reads it back.
     */
    public static void saveDiyScape(Context context, int objId,
                                    String mCurScapeImg) {

        JsonElement js = SceneDao.getSceneElement(context, objId, 9501);
        boolean newCreate = js == null;
        if (js == null)
            js = new JsonElement();
        js.setObjType(9501);
        js.setObjId(js.getObjId());
        js.setCurScapeImg(mCurScapeImg);
        if (newCreate) {
            SceneDao.saveScene(context, js, objId);
        } else {
            SceneDao.updateScene(context, js, objId);
        }
    }

    /**
     * Imports the named ini files into the diy table. With an index file, indexed names are read
     * as current format and the rest as old format, and the second pass continues the progress
     * count. Without an index file, every name is read as old format. tempIniFileName must not be
     * null.
     */
    static void sysDiyPlan(File file, File diySaveIniFileDirPath,
                           String[] tempIniFileName) {

        int tempIniSize;
        List<String> tempIniSizeOldPlan = new ArrayList<>();
        List<String> tempIniSizeNewPlan = new ArrayList<>();
        tempIniSize = tempIniFileName.length;
        DiyPlanSysBean diyPlanSysBean = getDiyPlanSysBean();

        if (file.exists()) {
            String tempIniName = null;
            for (int i = 0; i < tempIniSize; i++) {
                tempIniName = tempIniFileName[i];
                // With 15 files of which 12 are indexed, the first pass counts 1 to 12 and the
                // second counts 13 to 15, both against a total of 15.
                if (diyPlanSysBean.diyPlanNameMap.containsKey(tempIniName)) {
                    tempIniSizeOldPlan.add(tempIniName);
                } else {
                    tempIniSizeNewPlan.add(tempIniName);
                }
            }
            int oldPlanSize = tempIniSizeOldPlan.size();
            int newPlanSize = tempIniSizeNewPlan.size();

            if (oldPlanSize != 0) {
                insertDiyPlan(diySaveIniFileDirPath,
                        tempIniSizeOldPlan,
                        false,
                        diyPlanSysBean, 0, tempIniSize);
            }

            if (newPlanSize != 0) {
                insertDiyPlan(diySaveIniFileDirPath,
                        tempIniSizeNewPlan,
                        true,
                        diyPlanSysBean, oldPlanSize, tempIniSize);

            }
        } else {
            for (int i = 0; i < tempIniSize; i++) {
                tempIniSizeNewPlan.add(tempIniFileName[i]);
            }
            //旧方式
            if (tempIniSize != 0) {
                insertDiyPlan(diySaveIniFileDirPath,
                        tempIniSizeNewPlan,
                        true,
                        diyPlanSysBean, 0, tempIniSize);
            }
        }
    }

    /**
     * Imports only the names missing from the index, reading them as old format and counting
     * progress against the number of such names.
     */
    private static void sysDiyPlanRemaining(File scanPath,
                                            String[] tempIniFileName) {

        DiyPlanSysBean diyPlanSysBean = getDiyPlanSysBean();
        List<String> tempIniName = new ArrayList<String>();
        for (String temp : tempIniFileName) {
            if (AppFeatures.debugLog)
                FileLogger.info(TAG, "tempIniFileName " + temp);
            if (!diyPlanSysBean.diyPlanNameMap.containsKey(temp)) {
                tempIniName.add(temp);
            }
        }

        int tempIniSize = tempIniName.size();

        //旧方式
        if (tempIniSize != 0) {
            insertDiyPlan(scanPath,
                    tempIniName,
                    true,
                    diyPlanSysBean, 0, tempIniSize);
        }
    }

    /**
     * Builds a separate bean that describes the plan under upload names. Only the change mode,
     * name, author, description and share code are carried over, together with the retagged paths
     * and rows.
     */
    private static DiyRmsBean upLoadPlan(DiyRmsBean bean, String userId, String oldFileName) {
        DiyRmsBean upLoadBean = new DiyRmsBean();
        upLoadBean.setChangeMode(bean.getChangeMode());
        upLoadBean.setSceneName(bean.getSceneName());
        upLoadBean.setTime(System.currentTimeMillis());
        upLoadBean.setAuthor(bean.getAuthor());
        upLoadBean.setDescription(bean.getDescription());
        // Upload name "1234" and user "42" give the code "1234_42"; a name already tagged, such as
        // "9999_42", stays "9999_42".
        upLoadBean.setCode(getNewFileNamePath(oldFileName, userId));

        // The thumbnail keeps its directory but is renamed s_<upload name>.jg, then retagged by
        // the icon rule: "s_1234.jg" becomes "s_1234_42.jg".
        String tempThumbPath = getNewAbsolutePathByName(bean.getThumbPath(),
                "s_" + oldFileName, ".jg");

        String tempFullImgPath = getNewAbsolutePathByName(bean.getFullImgPath(),
                oldFileName, ".jg");

        upLoadBean.setThumbPath(getNewFileNamePath(tempThumbPath, userId, true));
        upLoadBean.setFullImgPath(getNewFileNamePath(tempFullImgPath, userId));


        // The xml and ini take the upload name with their own extensions in their original
        // directories, then receive the user tag.
        String tempRmsXmlPath = getNewAbsolutePathByName(bean.getRmsXmlPath(), oldFileName, ".xml");
        String tempPlanPath = getNewAbsolutePathByName(bean.getPlanPath(), oldFileName, ".ini");

        upLoadBean.setRmsXmlPath(getNewFileNamePath(tempRmsXmlPath, userId));
        upLoadBean.setPlanPath(getNewFileNamePath(tempPlanPath, userId));
        upLoadBean.setWallPaperPath(getNewFileNamePath(bean.getWallPaperPath(), userId));

        List<TabSceneryBean> tabBeanList = null;
        List<TabSceneryBean> beanList = bean.getNewWallPaperAll();

        if (beanList != null && beanList.size() != 0) {

            tabBeanList = new ArrayList<TabSceneryBean>();
            // Each scenery row is rebuilt with its key, and the full, icon and unlock names inside
            // its JSON are retagged; the source rows are not modified.
            for (TabSceneryBean tabBean : beanList) {
                TabSceneryBean tab = new TabSceneryBean();
                tab.setSdurlkey(getNewFileNamePath(tabBean.getSdurlkey(),
                        userId));
                tab.setSelect(tabBean.isSelect());

                String json = tabBean.getJson();
                if (json != null) {
                    SaveScapeElementBean tempBean = new Gson().fromJson(json, SaveScapeElementBean.class);
                    tempBean.setIconFileName(getNewFileNamePath(
                            tempBean.getIconFileName(), userId, true));
                    tempBean.setFileName(getNewFileNamePath(tempBean.getFileName(), userId));
                    tempBean.setUnlockFileName(getNewFileNamePath(tempBean.getUnlockFileName(), userId));
                    json = new Gson().toJson(tempBean, SaveScapeElementBean.class);
                    tab.setJson(json);
                }
                tabBeanList.add(tab);
            }
        }
        upLoadBean.setNewWallPaperAll(tabBeanList);

        upLoadBean.setShareCode(bean.getShareCode());
        return upLoadBean;
    }

    /**
     * 更新主页场景设置名称(diy)
     */
    public static void updateDiySceneName(String oldPath,
                                          String newName, String oldName) {
        // Only the external plan file is rewritten with the new name; the diy table row is not
        // changed here.
        if (!TextUtils.isEmpty(oldPath)) {
            DiyRmsBean db = ScapeDiyController.readExternalDiyPlan(oldPath);
            if (db != null) {
                db.setSceneName(newName);
                writeDiyPlanToExternal(db);
                db.onDestroy();
            }
        }
    }

    /**
     * 在场景中使用原图
     *
     * @param context
     * @param objId
     * @param sdKey   原图路径
     * @param zipName 缩略图路径
     * @param diy
     */
    public static void useLocalImg(Context context, int objId, String sdKey,
                                   String zipName, boolean diy) {
        try {
            // Both names are normalized to .jg, the scene's current image is set to the full
            // image, and a selected scenery row is added. Exceptions are only logged.
            sdKey = replaceFilName(sdKey, ".jg", ".jpg", ".jpeg", ".png", ".pg");
            zipName = replaceFilName(zipName, ".jg", ".jpg", ".jpeg", ".png", ".pg");
            saveDiyScape(context, objId, sdKey);
            SaveScapeElementBean tempBean = new SaveScapeElementBean();
            tempBean.setDiy(diy);
            tempBean.setIconFileName(zipName);
            tempBean.setFileName(sdKey);
            tempBean.setSenceid(objId);
            TabSceneryBean tabBean = new TabSceneryBean();
            tabBean.setSdurlkey(sdKey); // 完整图
            String json = new Gson().toJson(tempBean, SaveScapeElementBean.class);
            tabBean.setJson(json);
            tabBean.setSelect(true);

            List<TabSceneryBean> addList = new ArrayList<TabSceneryBean>(1);
            addList.add(tabBean);
            SceneryTable.addSceneries(context, addList);
            tempBean.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serializes the whole media table as JSON into path, under the file name of meidaPath;
     * nothing is written when that path is empty.
     */
    private static void writeDiyMediaPlanByPath(String meidaPath, String path) {
        if (TextUtils.isEmpty(meidaPath)) return;
        String fileName = FileUtils.getFileName(meidaPath);
        List<JsonDiyMedia> mediaList = MediaDao.queryAll(FLockerApp.appContext);
        DiyMediaConfig mediaConfig = new DiyMediaConfig();
        mediaConfig.setMediaList(mediaList);

        String json = new Gson().toJson(mediaConfig, DiyMediaConfig.class);
        FileUtils.writeUtfToFile(fileName, path, json);
    }

    /**
     * Writes the plan ini into the app's plan directory; needAll adds the media table and the live
     * rms xml under the plan's names.
     */
    public static void writeDiyPlanAllToData(DiyRmsBean bean, boolean needAll) {
        String configPath = SceneResources.getPlanDir(FLockerApp.appContext).getPath();
        writeDiyPlanByPath(bean, configPath);

        if (needAll) {
            writeDiyMediaPlanByPath(bean.getMeidaPath(), configPath);
            writeDiyXmlPlanByPath(bean.getRmsXmlPath(), configPath);
        }
    }

    /**
     * Same as writeDiyPlanAllToData, but into the external plan directory given by
     * SceneResources.getDiyPlanDir.
     */
    public static void writeDiyPlanAllToExternal(DiyRmsBean bean,
                                                 boolean needAll) {
        String configPath = SceneResources.getDiyPlanDir();
        writeDiyPlanByPath(bean, configPath);
        if (needAll) {
            writeDiyMediaPlanByPath(bean.getMeidaPath(), configPath);
            writeDiyXmlPlanByPath(bean.getRmsXmlPath(), configPath);
        }
    }

    /**
     * The whole bean is stored as Gson JSON under the file name of its plan path; a plan without a
     * plan path is not written.
     */
    private static void writeDiyPlanByPath(DiyRmsBean bean, String configPath) {
        String path = bean.getPlanPath();
        if (TextUtils.isEmpty(path)) return;
        String fileName = FileUtils.getFileName(path);

        String json = new Gson().toJson(bean, DiyRmsBean.class);
        FileUtils.writeUtfToFile(fileName, configPath, json);
    }

    /**
     * Overwrites the index file with the map's size followed by each key in writeUTF form,
     * matching what getDiyPlanSysBean reads; values are not stored. A null object is ignored.
     */
    private static void writeDiyPlanSysFile(DiyPlanSysBean sysBean) {
        if (sysBean != null) {
            File diySaveIniFileDirPath = FlockerUtils
                    .getOrCreateDir("/DockLock_Full/diy_plan/plan/");
            DataOutputStream out = null;
            try {
                mLock.lock();
                File file = new File(diySaveIniFileDirPath,
                        "diy_plan_check_config.cfg");

                out = new DataOutputStream(new FileOutputStream(
                        file));
                out.writeInt(sysBean.diyPlanNameMap.size());

                Iterator<Map.Entry<String, String>> iterator = sysBean.diyPlanNameMap
                        .entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entity = iterator.next();
                    out.writeUTF(entity.getKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mLock.unlock();
            }
        }
    }

    public static void writeDiyPlanToData(DiyRmsBean bean) {
        writeDiyPlanAllToData(bean, false);
    }

    /**
     * Writes only the ini, without media or xml.
     */
    public static void writeDiyPlanToExternal(DiyRmsBean bean) {
        writeDiyPlanAllToExternal(bean, false);
    }

    /**
     * Copies the live rms xml, if it exists, into xmlPath under the file name of rsmXmlPath, so
     * the plan keeps the scene's current settings.
     */
    private static void writeDiyXmlPlanByPath(String rsmXmlPath, String xmlPath) {
        if (TextUtils.isEmpty(rsmXmlPath)) return;
        String fileName = FileUtils.getFileName(rsmXmlPath);
        String rmsPathFetch = SceneResources.getDiyRmsPath();
        File diyRmsFile = new File(rmsPathFetch);
        if (diyRmsFile.exists()) {
            copyFile(rmsPathFetch, new File(xmlPath, fileName).getPath());
        }
    }
}
