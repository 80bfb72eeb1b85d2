/*
 * Drives a resumable, multi-step share upload of one DIY scene through a byte state kept in
 * uploadSave.tempUpLoad: 0 prepares, 1 sends the xml, 2 the thumbnail, 3 the zip, 4 asks the
 * server to publish the share, and 8 deletes stale remote files before starting over.
 * dispatchState runs the step for the current state, and the upload listeners move to the next one
 * through saveStateAndDispatch; UploadStateListener handles every SceneLoader reply. Each state
 * change is written as JSON to a .qntmp file in a per-scene directory, which resume and
 * getUploadState read back, treating staged files 72 hours old or more as stale. onError retries
 * the current step up to three times before cancelling and reporting.
 */
package com.telmerex.flocker.settings.diydown;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brilezo.lock.object.callback.ShareCallback;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.sync.SceneLoader;
import com.brilezo.lock.sync.TaskListener;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.object.json.QiNiuUpLoadSave;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Several fields are package-private because the three listener classes read and change them
 * directly; uploadSave.tempUpLoad is the shared state they all branch on.
 */
public final class ShareDiyUploader {
    /**
     * May be null; every call made on it in this class and in the upload listeners is
     * null-checked.
     */
    ShareCallback progressListener;

    /**
     * Holds the whole upload record (state, file sizes, bytes done, remote keys, task id, start
     * time); saveState serializes all of it to the .qntmp file.
     */
    QiNiuUpLoadSave uploadSave = new QiNiuUpLoadSave();
    /**
     * If this is null, resume skips its reload and dispatchState returns at once because
     * buildRemoteNames yields null.
     */
    DiyRmsBean diyBean;

    /**
     * Percent done, computed from uploadSave.saveLen over uploadSave.total by resume and the
     * upload listeners.
     */
    int progress;
    /**
     * Set by deleteUploaded; after a successful delete, UploadStateListener restarts the upload
     * only when this is true.
     */
    boolean next;
    /**
     * One listener serves every SceneLoader request and decides what a reply means by reading
     * uploadSave.tempUpLoad when the reply arrives.
     */
    private TaskListener callback = new UploadStateListener(this);
    /**
     * Checked only on entry to dispatchState, so it blocks later steps rather than the one already
     * running; cleared by resume.
     */
    private boolean cancelled;
    /**
     * Retries used so far; onError gives up once this reaches 3, and only resume resets it.
     */
    private int errorCount;

    public ShareDiyUploader(String path, final ShareCallback listener) {
        this.diyBean = ScapeDiyController.readExternalDiyPlan(path);
        this.progressListener = listener;
    }

    /**
     * Reads the saved state of a scene without needing an instance: returns the stored tempUpLoad,
     * except that states 1 to 4 become 8 when any staged file is missing or the save is 72 hours
     * old or more. Returns 0 for a null bean, on any exception, and when no .qntmp file is found;
     * a saved 0, 8 or other value is returned unchanged.
     */
    public static byte getUploadState(DiyRmsBean bean) {
        byte uploadState = 0;
        if (bean != null)
            try {
                String userId = DrawUtil.getStoredValue();
                String code = stripExtension(bean.getCode(), userId);
                String rootPath = getUploadDir(code);
                if (filesExist(rootPath, code + ".qntmp")) {
                    QiNiuUpLoadSave uploadSave = DrawUtil.readObject(ScapeDiyController.getDataInputStream(rootPath + code + ".qntmp"), QiNiuUpLoadSave.class);
                    if (uploadSave != null) {
                        uploadState = uploadSave.tempUpLoad;
                        switch (uploadState) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                String[] tmpName = buildRemoteNames(bean, userId, uploadSave.newCode);
                                if (tmpName != null && tmpName.length > 2) {
                                    // 72 hours is 259,200,000 ms; an uploadTime of 0 counts as
                                    // fresh, so only a recorded start time can expire.
                                    if (filesExist(rootPath, tmpName[0], tmpName[1], tmpName[2]) && (uploadSave.uploadTime == 0 || ((System.currentTimeMillis() - uploadSave.uploadTime) < (72 * 60 * 60 * 1000)))) {

                                    } else {
                                        uploadState = 8;
                                    }
                                } else
                                    uploadState = 0;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadState = 0;
            }
        return uploadState;
    }

    /**
     * Takes the name from ScapeDiyController.getNewFileNamePath and cuts everything from its last
     * dot, so a returned name.zip becomes name; without a dot the name is returned whole. The
     * result names both the upload directory and its .qntmp file.
     */
    private static String stripExtension(String rootCode, String userId) {
        String fullName = ScapeDiyController
                .getNewFileNamePath(rootCode, userId);

        int index = fullName.lastIndexOf(".");
        if (index != -1) {
            fullName = fullName.substring(0, index);
        }
        return fullName;
    }

    /**
     * Runs the step for the given state once; success callbacks advance through
     * saveStateAndDispatch, so a single call starts a chain that ends with state 4's share
     * request. A state with no case does nothing.
     */
    void dispatchState(byte tempUpLoad) {
        String userId = DrawUtil.getStoredValue();
        String[] tmpName = buildRemoteNames(diyBean, userId, uploadSave.newCode);
        // Returns when cancelled, so callbacks arriving after cancel cannot start another step.
        if (tmpName == null || tmpName.length <= 2 || cancelled) return;
        switch (tempUpLoad) {
            case 0:
                startUpload("STATE_NOT_READ upLoadNext ");
                break;
            case 1:
            case 2:
                // 上传缩略图或xml中的其中一个到七牛
                boolean isXml = tempUpLoad == 1;
                // State 1 sends the xml (name index 0) and state 2 the thumbnail (index 1), both
                // taken from the scene's upload directory.
                Uri url = Uri.parse(getUploadDir(stripExtension(diyBean.getCode(), userId)) + (isXml ? tmpName[0] : tmpName[1]));
                AccountPrefs accountPrefs = new AccountPrefs(FLockerApp.appContext);
                // Each file type reads its token from a different AccountPrefs value; an empty one
                // goes to onError as 401, which refetches through SceneLoader and then
                // redispatches this state.
                String accessToken = isXml ? accountPrefs.getSessionKey() : accountPrefs.getBindPhone();
                accountPrefs.flush();
                if (TextUtils.isEmpty(accessToken)) {
                    onError(401, FLockerApp.appContext.getString(R.string.share_diy_upload_token_invalid), "reloadTokenToRun");
                    return;
                }
                if (AppFeatures.debugLog) {
                    FileLogger.info("FL.QiNiuUpLoad", "url = " + url);
                }
                Context context = FLockerApp.appContext;
                XmlThumbUploadListener xmlThumbListener = new XmlThumbUploadListener(this, isXml);
                if (url == null) {
                    if (AppFeatures.debugLog) {
                        FileLogger.error("FL.QiNiuUpLoad", "Uri is NULL or JsonObjectRet Null");
                    }
                    break;
                }
                // The only parameter sent with the file is fileName, the last path segment of the
                // local Uri.
                com.b.c.e putParams = new com.b.c.e();
                putParams.a = new HashMap<>();
                putParams.a.put("fileName", url.getLastPathSegment());
                com.b.c.a.a(context, accessToken, url, putParams, xmlThumbListener);
                break;
            case 3:
                // 上传Zip到七牛
                QiNiuUpLoadSave mSaveData = uploadSave;
                String zipName = tmpName[2];
                url = Uri.parse(getUploadDir(stripExtension(diyBean.getCode(), userId)) + zipName);
                accountPrefs = new AccountPrefs(FLockerApp.appContext);
                String phone = accountPrefs.getBindEmail();
                accountPrefs.flush();
                // putExtra lives in uploadSave, so it is saved with the state, and resume hands
                // the restored object back here.
                if (mSaveData.putExtra == null) {
                    mSaveData.putExtra = new com.b.d.a();
                }
                context = FLockerApp.appContext;
                com.b.d.a putExtra = mSaveData.putExtra;
                ZipUploadListener zipListener = new ZipUploadListener(this);
                if (putExtra == null) {
                    putExtra = new com.b.d.a();
                }
                // fileName is set only when the map is absent, so a map restored by resume keeps
                // its existing entries.
                if (putExtra.a == null) {
                    putExtra.a = new HashMap<>();
                    putExtra.a.put("fileName", url.getLastPathSegment());
                }
                if (AppFeatures.debugLog) {
                    FileLogger.info("FL.QiNiuUpLoad", "zip 文件名 = " + url.getLastPathSegment());
                }
                // The returned task id is kept so cancel can pass it back; ZipUploadListener
                // resets it to -1.
                mSaveData.taskId = com.b.d.h.a(context, phone, url, putExtra, zipListener);
                break;
            case 4:
                // 向服务器请求发送分享码
                sendShareRequest(diyBean);
                break;
            case 8:
                // 超过3天该xml因为已经失效了，请求将远程服务器上的xml删除
                deleteUploaded(true);
                break;
        }
    }

    /**
     * Counts failures for the current upload: the first three are retried and the fourth gives up.
     * Example: starting at 0, errors one to three raise errorCount to 1, 2 and 3 and retry; the
     * next error sees 3, cancels, saves state and reports onUploadError.
     */
    void onError(int code, String message, String from) {
        if (errorCount >= 3) {
            String errMsg = FLockerApp.appContext.getString(R.string.share_diy_upload_error,
                    "code = " + code);
            if (AppFeatures.debugLog) {
                FileLogger.error("FL.QiNiuUpLoad", errMsg + ", message = " + message + from + " error count = " + errorCount);
            }
            cancel();
            // Saving after cancel stores taskId -1 together with the current state, so resume can
            // pick up at this step.
            saveState(diyBean.getCode());
            if (progressListener != null)
                progressListener.onUploadError(diyBean.getCode(), diyBean.getSceneName(), errMsg);

        } else {
            errorCount++;
            if (code == 401) {
                byte tempUpLoad = uploadSave.tempUpLoad;
                if (AppFeatures.debugLog) {
                    FileLogger.error("FL.QiNiuUpLoad", "401 eroor");
                }
                // A 401 refetches through SceneLoader; on completion UploadStateListener's default
                // branch redispatches the current state, and a failure there comes back here as
                // another counted error.
                SceneLoader.fetchOwnedScenes(FLockerApp.appContext, DrawUtil.getStoredValue(), callback);
            } else {
                // Any other code retries the current step immediately.
                dispatchState(uploadSave.tempUpLoad);
            }
        }
    }

    /**
     * Deletes the scene's whole local staging directory, including its .qntmp state file.
     */
    public static void deleteUploadDir(String code) {
        String name = stripExtension(code, DrawUtil.getStoredValue());
        String uploadDir = getUploadDir(name);
        FileUtils.deleteQuietly(uploadDir);
    }

    /**
     * True only when the directory exists, at least one name is given and every named file exists
     * in it; a null name counts as missing.
     */
    private static boolean filesExist(final String basePath, final String... names) {
        File rootFile = new File(basePath);
        boolean exists = false;
        if (rootFile.exists() && names.length != 0) {
            for (String s : names) {
                if (s == null || !new File(rootFile, s).exists()) {
                    return false;
                }
            }
            exists = true;
        }
        return exists;
    }

    /**
     * Builds the three staged names in the fixed order callers index into: [0] xml, [1] thumbnail
     * with an s_ prefix, [2] zip, each derived from newCode and the user id. Returns null only for
     * a null bean.
     */
    private static String[] buildRemoteNames(DiyRmsBean bean, String userId, String newCode) {
        String[] tmpName = null;
        if (bean != null)
            tmpName = new String[]{
                    FileUtils.getFileName(ScapeDiyController.getNewFileNamePath(ScapeDiyController.getNewAbsolutePathByName(bean.getRmsXmlPath(), newCode, ".xml"), userId)),
                    FileUtils.getFileName(ScapeDiyController.getNewFileNamePath(ScapeDiyController.getNewAbsolutePathByName(bean.getThumbPath(), "s_" + newCode, ".jg"), userId, true)),
                    ScapeDiyController.getNewFileNamePath(newCode, userId) + ".zip"};
        return tmpName;
    }

    /**
     * Writes the new state to disk before running it, so a restart resumes at the step about to
     * run instead of repeating the finished one.
     */
    byte saveStateAndDispatch(byte state) {
        uploadSave.tempUpLoad = state;
        saveState(diyBean.getCode());
        dispatchState(uploadSave.tempUpLoad);
        return uploadSave.tempUpLoad;
    }

    /**
     * Works out the scene's kernel value, then either updates an existing share, when the bean's
     * upload user id equals the current user, or creates a new one, passing the uploaded keys and
     * sizes. The SceneLoader reply reaches UploadStateListener in state 4; any Throwable becomes
     * onError(-1).
     */
    private void sendShareRequest(DiyRmsBean bean) {
        try {
            // thumbnailCount is the size of getNewWallPaperAll, or 0 when that list is null.
            int thumbnailCount = bean.getNewWallPaperAll() == null ? 0
                    : bean.getNewWallPaperAll().size();
            // 查找该作品使用到的资源的最高内核版本
            int kernel;
            HashMap<String, Object> hashmap = FlockerUtils.readPrefsMap(new File(bean.getRmsXmlPath()));
            List<String> allValues = FlockerUtils.collectFileNames(hashmap);
            int max = 0;
            final int entryKernel = FlockerUtils.getIntEntry(hashmap);
            // With no resource names, max is 1 and the kernel starts at entryKernel, so the result
            // is the larger of 1 and entryKernel.
            if (allValues == null || allValues.size() == 0) {
                max = 1;
                kernel = entryKernel;
            } else {
                int dbKernel;
                int index = 0;
                String resIds = "";
                // Tracks the highest version over all names while building a comma-separated,
                // SQL-quoted list such as 'a.png','b.png' for the database lookup.
                for (String fileName : allValues) {
                    int version = FlockerUtils.mapVersionCode(fileName);
                    if (max < version) max = version;
                    if (index != 0) {
                        resIds += ",";
                    }
                    resIds += DatabaseUtils.sqlEscapeString(fileName);
                    index++;
                }
                if (AppFeatures.debugLog) {
                    FileLogger.info("FL.QiNiuUpLoad", "resId = " + resIds);
                }
                dbKernel = DiyConfigDao.queryKernel(FLockerApp.appContext, resIds);
                kernel = dbKernel;
            }
            // The result is the largest of the database kernel, the highest resource version and
            // entryKernel; for example, database 4, versions up to 5 and entry 3 give 5.
            if (kernel < max) {
                kernel = max;
            }
            if (kernel < entryKernel) {
                kernel = entryKernel;
            }
            if (AppFeatures.debugLog) {
                FileLogger.info("FL.QiNiuUpLoad", "kernel = " + kernel);
            }
            String userId = DrawUtil.getStoredValue();
            String zipPathName = FileUtils.getFileName(ScapeDiyController.getNewFileNamePath(uploadSave.newCode, userId));
            if (!TextUtils.isEmpty(bean.getUploadUserId())
                    && DrawUtil.getStoredValue().equals(bean.getUploadUserId())) {
                SceneLoader.updateSharedScene(FLockerApp.appContext, DrawUtil.getStoredValue(), bean.getAuthor(), bean.getShareCode(), bean.getDescription(),
                        bean.getPrivilege(), bean.getLabel(), uploadSave.thumbKey,
                        (int) uploadSave.thumbTotal, uploadSave.xmlKey, uploadSave.zipKey, (int) uploadSave.zipTotal, bean.getCode(), bean.getSceneName(),
                        bean.getShareHtml(), zipPathName, progressListener, thumbnailCount, kernel, callback);
            } else {
                // A new share also sends the range between the app version code and the kernel
                // version, ordered with min and max; for example, 40 and 7 give 7 to 40.
                final int contentVersionCode = PackageUtils.getVersionCode(FLockerApp.appContext);
                final int machineCode = PackageUtils.getKernelVersion(FLockerApp.appContext, true);
                final int minKernel = Math.min(contentVersionCode, machineCode);
                final int maxKernel = Math.max(contentVersionCode, machineCode);
                SceneLoader.shareScene(FLockerApp.appContext, userId, bean.getAuthor().trim(), bean.getSceneName().trim(), bean.getDescription().trim(),
                        bean.getPrivilege(), bean.getLabel(), uploadSave.thumbKey,
                        (int) uploadSave.thumbTotal, uploadSave.xmlKey, uploadSave.zipKey, (int) uploadSave.zipTotal, kernel, zipPathName,
                        minKernel, maxKernel, bean.getCode(), progressListener, thumbnailCount, callback);
            }
        } catch (Throwable e) {
            // Failures here are logged and then reported through onError.
            FileLogger.warn("FL.QiNiuUpLoad", "sendShareCodeRequest " + bean, e);
            onError(-1, FLockerApp.appContext.getString(R.string.share_diy_upload_others_err), "sendShareRequest");
        }
    }

    /**
     * Prepares a fresh upload: gets the share code, measures the three staged files, stores state
     * 1 with the start time in the .qntmp file and dispatches the xml step. A failed preparation
     * goes to onError, which retries the current state.
     */
    void startUpload(String trace) {
        if (AppFeatures.debugLog) {
            FileLogger.info("FL.QiNiuUpLoad", "from = " + trace);
        }
        try {
            String userId = DrawUtil.getStoredValue();
            String code = stripExtension(diyBean.getCode(), userId);
            String rootPath = getUploadDir(code);

            // newCode names all staged files; an empty result is reported as missing files with
            // code -2.
            uploadSave.newCode = ScapeDiyController.readDiyShareSources(diyBean);
            if (TextUtils.isEmpty(uploadSave.newCode)) {
                onError(-2, "file not exists error", "ready");
                return;
            }
            // saveLen and total are reset so progress starts again from zero.
            uploadSave.total = 0;
            uploadSave.saveLen = 0;

            String[] tmpName = buildRemoteNames(diyBean, userId, uploadSave.newCode);
            if (tmpName == null || tmpName.length <= 2) return;
            Uri source = Uri.parse(rootPath + tmpName[0]);
            Uri thumb = Uri.parse(rootPath + tmpName[1]);
            Uri zip = Uri.parse(rootPath + tmpName[2]);

            // Missing files count as 0 bytes. For example, xml 100, thumbnail 50 and zip 850 give
            // a total of 1000, so finishing the xml and the thumbnail puts progress at 15.
            uploadSave.xmlTotal = getFileSize(FLockerApp.appContext, source);
            uploadSave.thumbTotal = getFileSize(FLockerApp.appContext, thumb);
            uploadSave.zipTotal = getFileSize(FLockerApp.appContext, zip);
            uploadSave.total = uploadSave.xmlTotal + uploadSave.thumbTotal + uploadSave.zipTotal;

            if (AppFeatures.debugLog) {
                FileLogger.info("FL.QiNiuUpLoad", "总大小为 ,  = " + uploadSave.total + ", 缩略图大小 = " + uploadSave.thumbTotal + " zip 大小 = " + uploadSave.zipTotal);
            }
            uploadSave.tempUpLoad = 1;
            uploadSave.uploadTime = System.currentTimeMillis();
            // Writes the same file that saveState writes, making this the first saved state of the
            // run.
            FileUtils.writeUtfToFile(code + ".qntmp", rootPath, new Gson().toJson(uploadSave, QiNiuUpLoadSave.class));
            dispatchState(uploadSave.tempUpLoad);
        } catch (Exception e) {
            e.printStackTrace();
            onError(-1, FLockerApp.appContext.getString(R.string.share_diy_upload_others_err), "ready error");
        }
    }

    /**
     * Serializes the whole uploadSave to <name>.qntmp in the scene's upload directory;
     * getUploadState and resume read it back.
     */
    final void saveState(String code) {
        String name = stripExtension(code, DrawUtil.getStoredValue());
        String uploadDir = getUploadDir(name);
        String json = new Gson().toJson(uploadSave, QiNiuUpLoadSave.class);
        FileUtils.writeUtfToFile(name + ".qntmp", uploadDir, json);
    }

    /**
     * Gets the scene's directory under /DockLock_Full/diy_up_load/ from
     * FlockerUtils.getOrCreateDir and adds a trailing separator, because callers append file names
     * directly.
     */
    private static String getUploadDir(String name) {
        String uploadDir = FlockerUtils.getOrCreateDir("/DockLock_Full/diy_up_load/" + name).getAbsolutePath();
        if (!(uploadDir.endsWith("/") || uploadDir.endsWith("\\"))) {
            uploadDir = uploadDir + "/";
        }
        return uploadDir;
    }

    /**
     * Continues this instance's upload from the saved state: clears the cancel flag and the error
     * count, reloads the .qntmp file when the user id is not empty, then dispatches. Keys and
     * newCode are always copied; the rest only while the staged files exist and the save is under
     * 72 hours old, otherwise the state becomes 8 so stale remote files are deleted and the upload
     * starts over.
     */
    public final void resume() {
        cancelled = false;
        errorCount = 0;
        if (diyBean != null)
            try {
                String userId = DrawUtil.getStoredValue();
                if (!TextUtils.isEmpty(userId)) {
                    String code = stripExtension(diyBean.getCode(), userId);
                    String rootPath = getUploadDir(code);
                    if (filesExist(rootPath, code + ".qntmp")) {
                        QiNiuUpLoadSave uploadSave = DrawUtil.readObject(ScapeDiyController.getDataInputStream(rootPath + code + ".qntmp"), QiNiuUpLoadSave.class);
                        if (uploadSave != null) {
                            this.uploadSave.xmlKey = uploadSave.xmlKey;
                            this.uploadSave.thumbKey = uploadSave.thumbKey;
                            this.uploadSave.zipKey = uploadSave.zipKey;
                            this.uploadSave.newCode = uploadSave.newCode;
                            String[] tmpName = buildRemoteNames(diyBean, userId, this.uploadSave.newCode);
                            if (tmpName != null && tmpName.length > 2) {
                                if (filesExist(rootPath, tmpName[0], tmpName[1], tmpName[2]) && (uploadSave.uploadTime == 0 || ((System.currentTimeMillis() - uploadSave.uploadTime) < (72 * 60 * 60 * 1000)))) {
                                    this.uploadSave.putExtra = uploadSave.putExtra;
                                    this.uploadSave.total = uploadSave.total;
                                    this.uploadSave.saveLen = uploadSave.saveLen;
                                    this.uploadSave.taskId = uploadSave.taskId;
                                    this.uploadSave.tempUpLoad = uploadSave.tempUpLoad;

                                    this.uploadSave.thumbTotal = uploadSave.thumbTotal;
                                    this.uploadSave.zipTotal = uploadSave.zipTotal;
                                    this.uploadSave.uploadTime = uploadSave.uploadTime;
                                    // For example, saveLen 300 of total 1200 gives 25.
                                    progress = (int) ((this.uploadSave.saveLen * 100) / this.uploadSave.total);
                                } else
                                    this.uploadSave.tempUpLoad = 8;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Runs even after a load exception, with whatever state was restored up to that point;
        // without a saved file the in-memory state is dispatched.
        dispatchState(uploadSave.tempUpLoad);
    }

    /**
     * Asks SceneLoader to delete the remote xml and thumbnail keys, joined with a comma when both
     * exist; the zip key is not sent. With neither key nothing is requested, so no callback
     * follows and next is never acted on.
     */
    public final void deleteUploaded(boolean next) {
        this.next = next;
        String keys = "";
        if (!TextUtils.isEmpty(uploadSave.xmlKey) && !TextUtils.isEmpty(uploadSave.thumbKey)) {
            keys = uploadSave.xmlKey + "," + uploadSave.thumbKey;
        } else if (!TextUtils.isEmpty(uploadSave.xmlKey)) {
            keys = uploadSave.xmlKey;
        } else if (!TextUtils.isEmpty(uploadSave.thumbKey)) {
            keys = uploadSave.thumbKey;
        }
        if (!TextUtils.isEmpty(keys)) {
            SceneLoader.fetchSceneByDesigner(FLockerApp.appContext, DrawUtil.getStoredValue(), keys, callback);
        }
    }

    public final int getProgress() {
        return progress;
    }

    /**
     * Sets the flag that dispatchState checks and, when a zip task id is held, passes it to
     * com.b.d.h.a; the id is then cleared to -1.
     */
    public final void cancel() {
        cancelled = true;
        if (uploadSave.taskId != -1) {
            com.b.d.h.a(uploadSave.taskId);
        }
        uploadSave.taskId = -1;
    }

    /**
     * Returns 0 when the file the Uri maps to does not exist; otherwise returns the value read
     * from the resource opened on that file, which is closed afterwards.
     */
    private static long getFileSize(Context mContext, Uri url) {
        long size = 0;
        com.b.e.f mFileResource = null;
        final File file = com.b.e.c.a(mContext, url);
        if (!file.exists()) {
            mFileResource = null;
        } else {
            mFileResource = com.b.e.f.a(file);
        }
        if (mFileResource != null) {
            size = mFileResource.b();
            mFileResource.close();
        }
        return size;
    }
}
