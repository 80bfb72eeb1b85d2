/*
 * Resolves and opens lock-screen scene resources from app assets, internal app storage, the
 * external DockLock_Full tree and zip archives. Callers pass a script type and a name.
 * getSceneTypePath or getResourcePrefix turns these into a prefixed key, and openDataStream,
 * openElementStream, resolveMediaPath and the loaders route that key by its prefix to an asset, a
 * plain file, or an entry in a zip. "ZIP" keys read from the internal scene.zip, which switchScene
 * fills with the chosen scene's archive. Streamable zip reads share one cached ZipFile held in
 * static fields, and closeZipFile releases it.
 */
package com.brilezo.lock.resource2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.taltenia.sprite.anim.ElementLoader;
import com.taltenia.sprite.anim.Sprite;
import com.taltenia.loader.TextureLoader;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.object.json.TabSceneryBean;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.ParseUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * 场景资源的相关方法集合
 *
 */
public final class SceneResources {
    /**
     * 场景资源类型, SCRIPT的索引为0.
     */
    public static final String[] SCENE_TYPES = {
            "SCRIPT", "IMAGE", "SPRITE", "MEDIA"};
    private static ResourceTag listener = null;
    /**
     * Cached zip file.
     */
    private static ZipFile zipFile;
    /**
     * zip文件的路径
     */
    private static String zipPath;

    /**
     * 加载Scene图片
     *
     * @param context 运行环境
     * @param name    文件名
     * @return Bitmap或null
     */
    public static Bitmap loadSceneImage(final Context context, final String name) {
        String path = null;
        // Only the last path segment of name is used, so "a/b.png" is looked up as b.png in
        // internal scene/data/img; a missing file gives null without calling the texture loader.
        File file = new File(getImageDir(context), FileUtils.getFileName(name));
        if (file.exists()) {
            path = file.getAbsolutePath();
        }
        if (!TextUtils.isEmpty(path)) {
            return TextureLoader.loadBitmap(path);
        }
        return null;
    }

    /**
     * Loads from the asset folder "Scene<type>/<dir>/"; any exception is logged and yields null.
     */
    public static Sprite loadElementSprite(long scriptType, String dirName, String name, int scale) {
        Sprite sprite = null;
        String prefix = "Scene" + scriptType + "/" + dirName + "/";
        try {
            sprite = ElementLoader.loadSprite(FLockerApp.appContext, prefix, name, scale);
        } catch (Exception e) {
            FileLogger.warn("FL.ResLoad", "getAssetsElementSprite failed " + prefix + name + ": " + e.getMessage());
        }
        return sprite;
    }

    public static Sprite loadSprite(final Context context, final int scriptType, final String name, int scale) {
        return loadSpriteInResource(context, scriptType, null, name, scale);
    }

    public static Sprite loadSpriteInResource(final Context context, final int scriptType, final String resourceName, final String name, int scale) {
        // Without resourceName the sprite comes from the type's SPRITE folder (typeId 3), e.g.
        // type 1 gives "Scene1/SPRITE/"; with one, getResourcePrefix decides, and it may first
        // copy a widget zip.
        String path = resourceName == null ? getSceneTypePath(scriptType, 3) : getResourcePrefix(
                scriptType, resourceName);
        return ElementLoader.loadSprite(context, path, name, scale);
    }

    public static Sprite loadElement(final Context context, final int scriptType, final String name) {
        return loadElementInResource(context, scriptType, null, name);
    }

    public static Sprite loadElementInResource(final Context context, final int scriptType, final String resourceName, final String name) {
        // Same path rule as loadSpriteInResource, but ElementLoader.loadElement is called without
        // a scale.
        String path = resourceName == null ? getSceneTypePath(scriptType, 3) : getResourcePrefix(
                scriptType, resourceName);
        return ElementLoader.loadElement(context, path, name);
    }

    public static com.taltenia.Sprite loadResource(final int scriptType, final String name) {
        return loadResourceByPath(scriptType, null, name);
    }

    public static com.taltenia.Sprite loadResourceByPath(final int scriptType, final String resourceName, final String name) {
        // Uses the IMAGE folder (typeId 2); e.g. type 7 and name "a.png" give the key
        // "ZIP7/IMAGE/a.png".
        String path = resourceName == null ? getSceneTypePath(scriptType, 2) : getResourcePrefix(
                scriptType, resourceName);
        return TextureLoader.loadTexture(path + name);
    }

    /**
     * The directory part of name is stripped before both lookups; without useScene0, or when the
     * internal copy loads as null, the name is loaded from the type's IMAGE folder.
     */
    public static com.taltenia.Sprite loadResourceCached(final int scriptType, String name, boolean useScene0) {
        String n = FileUtils.getFileName(name);
        if (useScene0) {
            // 先尝试从应用内的图片目录加载
            File file = new File(getAppSubDir(FLockerApp.appContext, "scene/data/img"), n);
            com.taltenia.Sprite texture = TextureLoader.loadTexture(file.getAbsolutePath());
            if (texture != null) {
                return texture;
            }
        }
        return SceneResources.loadResourceByPath(scriptType, null, n);
    }

    public static File getSceneDir(int id) {
        // The id is appended with no separator, e.g. 5 gives ".../DockLock_Full/Scene5", whereas
        // getSceneArchive puts 5.zip inside ".../DockLock_Full/Scene".
        return new File(getScenePath() + id);
    }

    /**
     * 获取场景的缓存文件目录
     *
     * @param context 运行环境
     * @return 缓存文件目录
     */
    public static File getCacheDir(final Context context) {
        return  getAppSubDir(context, "scene/.cache")  ;
    }

    public static File getSceneZip(final File dir, final int id) {
        return new File(dir, id + ".zip");
    }

    public static File getSceneFile(String fileName) {
        return new File(GlobalParam.getStoragePath() + "/DockLock_Full/Scene1/" + fileName);
    }

    /**
     * Opens its own ZipFile on each call instead of the shared cache used by openElementFromZip,
     * and closes it in finally; an IOException is printed and yields null.
     */
    private static InputStream openZipEntry(final File zipFile, final String entryPath) {
        InputStream in = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            in = FileUtils.readZipEntry(zip, entryPath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return in;
    }

    public static String getScenePath() {
        return GlobalParam.getStoragePath() + "/DockLock_Full/Scene";
    }

    /**
     * 获取场景资源类型目录
     * @param scriptType Scene文件夹的id
     * @param typeId 类型的ID, 从1开始
     * @return 目录前缀
     */
    private static String getSceneTypePath(int scriptType, int typeId) {
        // 324 maps to the "Scene" asset root, 1 to "Scene1", and any other type to "ZIP<type>",
        // which isZipOrWidget later routes to scene.zip. Examples: (7, 4) gives "ZIP7/MEDIA/" and
        // (324, 1) gives "Scene/SCRIPT/"; a typeId outside 1..4 throws
        // ArrayIndexOutOfBoundsException.
        String path = scriptType == 324 ? "Scene" : scriptType == 1 ? "Scene1" : "ZIP" + scriptType;
        return path + "/" + SCENE_TYPES[typeId - 1] + "/";
    }

    public static String getMediaPath(long scriptType, String file) {
        return SceneResources.resolveMediaPath(scriptType, null, file);
    }

    public static String resolveMediaPath(long scriptType, String resourceName, String file) {
        // The long type is cast to int for path building but kept as a long in the cache file
        // name.
        String path = resourceName == null ? getSceneTypePath((int) scriptType, 4) : getResourcePrefix(
                (int) scriptType, resourceName);
        path = path + file;
        if (AppFeatures.debug) {
            FileLogger.debug("FL.ResLoad", "Request media: " + path);
        }
        // 如果是zip或widget资源, 将其解压到.cache目录中
        if (isZipOrWidget(path)) {
            File cacheDir = getAppSubDir(FLockerApp.appContext, "scene/.cache") ;
            File target = new File(cacheDir, scriptType + "_" + file);
            if (!target.exists()) {
                InputStream is = openElementStream(path, true);
                FileUtils.copyToFile(is, target);
            }
            return target.getAbsolutePath();
        }
        return path;
    }


    private static ZipFile openZipFile(File file) {
        if (AppFeatures.debug) {
            FileLogger.info("FL.ResLoad", "file.getPath() = " + file.getPath() + " , mZipPath = " + zipPath);
        }
        // Keeps one open ZipFile keyed by path: the same path returns the cached instance, while a
        // different path closes the old one first. If opening fails, zipPath is reset, and because
        // closeZipFile already cleared zipFile, null is returned.
        if (!file.getPath().equals(zipPath)) {
            closeZipFile();
            zipPath = file.getPath();
            try {
                zipFile = new ZipFile(file);
            } catch (IOException e) {
                zipPath = null;
                e.printStackTrace();
            }
        }
        return zipFile;
    }

    public static void setListener(final ResourceTag resourceTag) {
        listener = resourceTag;
    }

    /**
     * 拷贝单个widget的zip文件到目标目录, zip不存在时先由widget目录打包生成
     *
     * @param widgetDir zip保存的目录
     * @param dir widget目录
     * @param fileName 文件名
     */
    private static void copyWidget(File widgetDir, File dir, String fileName) {
        // The names 100000 and 200000 are never packed or copied.
        if (!fileName.equals("100000") && !fileName.equals("200000")) {
            String zipFileName = fileName + ".zip";
            File zip = new File(widgetDir, zipFileName);
            // When the zip is absent it is built from ".../Scene1/<name>", with
            // "<name>_Config.ini" from the Config folder first copied in as widget.ini so that it
            // is packed along with the widget.
            if (!zip.exists()) {
                File sourceDir = getSceneFile(fileName);
                File configFile = new File(getPlanConfigPath() + fileName + "_Config.ini");
                File widgetIni = new File(sourceDir, "widget.ini");
                if (configFile.exists()) {
                    FileUtils.copyRecursively(configFile, widgetIni);
                }
                boolean success = false;
                try {
                    FileUtils.compressDirectory(sourceDir, zip);
                    success = true;
                } catch (Exception e) {
                } finally {
                    // The source folder and config are deleted only when packing succeeds and
                    // keepSource is not set. Otherwise only the added widget.ini is removed.
                    if (success && !AppFeatures.keepSource) {
                        FileUtils.deleteQuietly(sourceDir);
                        configFile.delete();
                    } else {
                        if (widgetIni.exists()) {
                            widgetIni.delete();
                        }
                    }
                }
                // On failure any partial zip is removed and nothing is copied into dir.
                if (!success) {
                    if (zip.exists()) {
                        FileUtils.deleteQuietly(zip);
                    }
                    return;
                }
            }
            FileUtils.copyRecursively(zip, dir);
        }
    }

    public static void logRunTime(String oper, long startTime) {
        // Logs oper followed directly by the elapsed milliseconds, e.g. "deleteData runTime = 42
        // ms", and only in debug builds.
        if (AppFeatures.debug)
            FileLogger.info("runTest", oper + (System.currentTimeMillis() - startTime) + " ms");
    }
    /**
     * 将资源文件作为数据流打开
     *
     * @param scriptType 场景类型
     * @param name 文件名
     * @return 数据流或null
     */
    public static DataInputStream openStream(final int scriptType, final String name) {
        return openStreamByPath(scriptType, null, name);
    }

    public static DataInputStream openStreamByPath(final int scriptType, final String resourceName, final String name) {
        // Scripts come from the SCRIPT folder (typeId 1), e.g. type 1 and "main.bin" give
        // "Scene1/SCRIPT/main.bin", which openDataStream then routes by prefix.
        String path = resourceName == null ? getSceneTypePath(scriptType, 1) : getResourcePrefix(
                scriptType, resourceName);
        path = path + name;
        return openDataStream(path);
    }

    public static DataInputStream openScriptBin(Context context, int scriptType, String resourceName, String title) {
        // Reads from the assets path "Scene<type>/<resource>/<title>"; any failure is logged and
        // yields null.
        String path = "Scene" + scriptType + "/" + resourceName + "/" + title;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = FlockerUtils.openAssetStream(context, path);
        } catch (Exception e) {
            FileLogger.warn("FL.ResLoad", "getAssetsScriptBin failed " + path + ": " + e.getMessage());
        }
        return dataInputStream;
    }

    public static File getSceneArchive(int id) {
        File dir = new File(getScenePath());
        // The Scene folder is created if needed, so packSceneZip can write the archive there.
        FileUtils.ensureDirectory(dir);
        return new File(dir, id + ".zip");
    }

    public static File getImageDir(Context context) {
        return  getAppSubDir(context, "scene/data/img")  ;
    }
    private static File getAppSubDir(Context context, String dirName) {
        // Every internal scene folder is obtained through here, so it exists after the first use.
        File dir = new File(context.getFilesDir(), dirName);
        FileUtils.ensureDirectory(dir);
        return dir;
    }
    public static File getWidgetFile(String title) {
        return new File(getWidgetPath() + "/" + title + ".zip");
    }

    private static InputStream openElementFromZip(File zipFile, String entryPath) {
        InputStream is = null;
        try {
            // Reads the entry through the shared cached ZipFile from openZipFile rather than
            // opening a new one; any exception is logged and yields null.
            ZipFile zip = openZipFile(zipFile);
            is = FileUtils.readZipEntry(zip, entryPath);
        } catch (Exception e) {
            FileLogger.debug("FL.ResLoad", "getElementInputStream failed: " + entryPath, e);
        }
        return is;
    }

    public static String getWidgetPath() {
        return GlobalParam.getStoragePath() + "/DockLock_Full/Widget";
    }

    public static String buildSceneKey(long scriptType, String resourceType, String name) {
        // E.g. (1, "IMAGE", "a.png") gives "Scene1/IMAGE/a.png".
        return "Scene" + scriptType + "/" + resourceType + "/" + name;
    }
    public static File getWidgetDir() {
        File widgetDir = new File(getWidgetPath());
        FileUtils.ensureDirectory(widgetDir);
        return widgetDir;
    }

    public static File getSceneIniFile(int sceneId) {
        // E.g. 5 gives ".../SceneData/scene5.ini"; packSceneZip copies this file into the scene
        // folder before packing.
        return new File(GlobalParam.getStoragePath() + "/DockLock_Full/SceneData/"
                + String.format("scene%1$s.ini", sceneId));
    }
    public static File getPlanDir(Context context) {
        return  getAppSubDir(context, "scene/data/plan")  ;
    }
    /**
     * 获取资源文件所在地址，非内置资源放在WIDGET目录下
     */
    private static String getResourcePrefix(int scriptType, String resourceName) {
        String path;
        // Arrays.binarySearch gives a defined answer only when AppFeatures.builtInResources is
        // sorted ascending; names it finds map to the asset folder "Scene<type>/<name>/".
        if (Arrays.binarySearch(AppFeatures.builtInResources, resourceName) >= 0) {
            path = "Scene" + scriptType + "/" + resourceName + "/";
        } else {
            // widget目录下不存在zip文件时先拷贝
            File zip = new File(getAppSubDir(FLockerApp.appContext, "scene/widget"), resourceName + ".zip");
            if (!zip.exists()) {
                copyWidget(getWidgetDir(), getAppSubDir(FLockerApp.appContext, "scene/widget"), resourceName);
            }
            path = "WIDGET" + resourceName + "/";
        }
        return path;
    }


    public static void deleteWidget(String widgetId) {
        // Only the internal copy is removed, so the next getResourcePrefix for this name copies it
        // again from the Widget folder.
        File file = new File(getAppSubDir(FLockerApp.appContext, "scene/widget"), widgetId + ".zip");
        if (file.exists()) {
            FileUtils.deleteQuietly(file);
        }
    }

    public static File getUserDataDir(Context context) {
        return  getAppSubDir(context, "scene/scene_user_data")  ;
    }

    public static File getSceneUserDataFile(String titleName) {
        return new File(GlobalParam.getStoragePath() + "/DockLock_Full/scene_user_data/Scene" + titleName);
    }
    public static String getPlanConfigPath() {
        return GlobalParam.getStoragePath() + "/DockLock_Full/Scene1/Config/";
    }

    public static boolean switchScene(int scriptType) {
        String pakName = GlobalParam.appDir;
        int iconSize = GlobalParam.iconSize;
        String rootDir = GlobalParam.rootDir;

        // The .scene_id marker records the active scene: "0" for type 324, "D<plan>" for a DIY
        // plan, or the numeric type otherwise.
        File sid = new File(getAppSubDir(FLockerApp.appContext, "scene"), ".scene_id");
        if (sid.exists()) {
            String v = FileUtils.readTextFile(sid);
            if (!TextUtils.isEmpty(v)) {
                // -2 is the fallback passed to parseInt; a DIY marker is matched in that branch by
                // comparing the text after its first character with appDir, so "Dabc" matches plan
                // "abc".
                int current = ParseUtils.parseInt(v, -2);
                switch (current) {
                    case -2:
                        if (1 == scriptType) { // 当前就是diy
                            if (v.substring(1).equals(pakName)) { // 如果当前就是该方案,
                                // 返回之
                                return true;
                            }
                        }
                        break;

                    // A marker value of -1 makes the call return false without touching any files.
                    case -1:
                        return false;

                    case 0:
                        if (324 == scriptType) {
                            return true;
                        }
                        break;

                    default:
                        if (current == scriptType) {
                            // 当前就是该模式,　返回true
                            return true;
                        }
                        break;
                }
            }
        }

        // 删除本地Scene目录的内容
        System.currentTimeMillis();
        long t22 = System.currentTimeMillis();
        // Past the early returns, the internal scene folder is emptied before the new scene is
        // installed.
        File sceneParent = getAppSubDir(FLockerApp.appContext, "scene");
        try {
            FileUtils.deleteContents(sceneParent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logRunTime("deleteData runTime = ", t22);
        // 将scene.zip重命名为.scene.zip
        File f = getSceneTempZip();
        File zf = new File(getAppSubDir(FLockerApp.appContext, "scene"), ".scene.zip");
        zf.delete();
        f.renameTo(zf);

        // 拷贝目标模式到本地目录
        boolean copyOk = false;
        long t = System.currentTimeMillis();
        // For 324 and 1 only the marker is written, plus the DIY import for 1, and copyOk is set
        // to true whatever importDiyPlan returns.
        if (324 == scriptType) {
            FileUtils.writeStringToFile(sid, "0");
            copyOk = true;
        } else if (1 == scriptType) {
            FileUtils.writeStringToFile(sid, "D" + pakName);
            importDiyPlan(pakName);
            copyOk = true;
        } else {
            logRunTime("特殊copy资源时间 = ", t);
            long t2 = System.currentTimeMillis();
            File dataFile = getSceneUserDataFile(String.valueOf(scriptType));
            if(dataFile.exists()){
                FileUtils.copyRecursively(dataFile, getAppSubDir(FLockerApp.appContext, "scene/scene_user_data"));
            }
            logRunTime("copy 动画带入场景资源 = ", t2);
            // In this branch 324 and 1 are already excluded, so copyOk depends only on whether the
            // archive exists; a missing archive is packed from its folder first.
            copyOk = getSceneArchive(scriptType).exists()
                    || 324 == scriptType
                    || 1 == scriptType;
            // 确保场景ID对应的zip文件存在, 否则会先生成
            if (!copyOk) {
                packSceneZip(scriptType);
            }
            // 拷贝场景的zip到scene.zip
            copyOk = FileUtils.copyRecursively(getSceneArchive(scriptType), f);
            // The marker is written only after a successful copy, so a failed copy does not record
            // this id as active.
            if (copyOk) {
                FileUtils.writeStringToFile(sid, String.valueOf(scriptType));
            }
        }
        return copyOk;
    }
    public static String getFontsDir() {
        return GlobalParam.getStoragePath() + "/DockLock_Full/Scene1/Fonts/";
    }
    /**
     * 获取默认资源路径
     */
    public static String getDefaultPath(String defaultId) {
        String defaultPath = null;
        // A null or empty id gives null; otherwise the result is ".../Scene1/DEFAULT_<id>".
        if (!TextUtils.isEmpty(defaultId)) {
            defaultPath = GlobalParam.getStoragePath() + "/DockLock_Full/Scene1/" + "DEFAULT_"
                    + defaultId;
        }
        return defaultPath;
    }

    /**
     * 将指定ID的场景资源压缩到ZIP中
     *
     * @param id ID
     * @return 是否成功
     */
    public static boolean packSceneZip(int id) {
        try {
            // 将场景目录下的scene.ini由源文件覆盖
            long t = System.currentTimeMillis();
            File dir = getSceneDir(id);
            // The packed folder must contain scene.ini, so an empty one is created and then
            // overwritten from SceneData/scene<id>.ini.
            File si = new File(dir, "scene.ini");
            if (!si.exists()) {
                si.createNewFile();
            }
            File sceneIni = getSceneIniFile(id);
            FileUtils.copyRecursively(sceneIni, si);
            logRunTime("copy源文件内容用时 = ", t);
            // 将场景目录打包为zip
            long zt = System.currentTimeMillis();
            // A failed compression returns false at once.
            if (FileUtils.compressDirectory(dir, getSceneArchive(id))) {
                logRunTime("压缩zip时间 = ", zt);
            } else {
                return false;
            }
            // 删除场景目录下的scene.ini文件
            if (si.exists()) {
                si.delete();
            }
            if (!AppFeatures.keepSource) {
                // 不保留源文件时删除源文件
                FileUtils.deleteQuietly(dir);
                sceneIni.delete();
            }
            return true;
        } catch (IOException e) {
            // Covers a failure of createNewFile; the method then returns false.
            e.printStackTrace();
            return false;
        }
    }
    public static String getDiyRmsPath() {
        return FLockerApp.appContext.getSharedPreferencesPath("brilezo_lock@DiyRmsv01").getPath();
    }

    public static String getWidgetUserDataPath(String defaultId) {
        // A null or empty id gives null.
        if (!TextUtils.isEmpty(defaultId)) {
            return getWidgetUserDataFile(defaultId).getPath();
        }
        return null;
    }
    public static File getWidgetUserDataFile(String defaultId) {
        return new File(getAppSubDir(FLockerApp.appContext, "scene/widget_user_data"), "DEFAULT_" + defaultId);
    }
    public static String getDiyPlanDir() {
        return FlockerUtils.getOrCreateDir("/DockLock_Full/diy_plan/plan/").getPath();
    }
    public static File getWidgetUserDataFileFromPath(String filePath) {
        File file = null;
        // Adding 8 skips "DEFAULT_", and the id runs to the next '/'. E.g.
        // "widget_user_data/DEFAULT_12/x.dat" gives id "12" and internal
        // widget_user_data/DEFAULT_12. A path without "DEFAULT_" gives null; one with no '/' after
        // the id makes substring throw.
        int startPos = filePath.indexOf("DEFAULT_");
        if (startPos != -1) {
            startPos += 8;
            file = getWidgetUserDataFile(filePath.substring(startPos, filePath.indexOf('/', startPos)));
        }
        return file;
    }
    /**
     * Close a zip file.
     */
    public static void closeZipFile() {
        // The cache is cleared even if close fails, so the next openZipFile always reopens.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        zipPath = null;
        zipFile = null;
    }

    public static DataInputStream openDataStream(String path) {
        InputStream is = null;
        // path must be non-empty because its first character is read. The branch order matters:
        // absolute paths are checked before the prefixes, and ZIP/WIDGET keys before the user-data
        // ones.
        if ('/' == path.charAt(0)) {
            // absolute path
            is = openFileStream(path);
        } else if (isZipOrWidget(path)) {
            // 获取zip或widget文件元素
            is = SceneResources.openElementStream(path, true);
        } else if (path.startsWith("scene_user_data/")) {

            // scene_user_data keys keep only the file name, e.g. "scene_user_data/a/b.dat" opens
            // internal scene/scene_user_data/b.dat.
            String name = FileUtils.getFileName(path);
            File file = new File(getAppSubDir(FLockerApp.appContext, "scene/scene_user_data"), FileUtils.getFileName(name));
            is = SceneResources.openFileStream(file.getPath());
        } else if (path.startsWith("widget_user_data/")) {
            // E.g. "widget_user_data/DEFAULT_12/x.dat" opens
            // scene/widget_user_data/DEFAULT_12/x.dat.
            File file = getWidgetUserDataFileFromPath(path);
            is = SceneResources.openFileStream(new File(file, FileUtils.getFileName(path)).getPath());
        } else {
            // assets path; a missing asset gives no stream, like a missing file
            try {
                is = FlockerUtils.openAssetStream(FLockerApp.appContext, path);
            } catch (IOException ignored) {
            }
        }
        // Any branch that found nothing leaves is null, so null is returned instead of a wrapped
        // stream.
        if (is == null) {
            return null;
        }

        return (is instanceof DataInputStream) ? (DataInputStream) is : new DataInputStream(is);
    }
    private static File getSceneTempZip() {
        // Written by switchScene and read for every streamable ZIP key.
        return new File(getAppSubDir(FLockerApp.appContext, "scene"), "scene.zip");
    }
    /**
     * 根据键获取输入流
     *
     * @param key        键，存储了获取元素必需的信息
     * @param streamable 是否为流文件
     * @return 输入流
     */
    public static InputStream openElementStream(String key, boolean streamable) {
        // The key must contain '/', and the text after the first '/' is the entry name. Streamable
        // 'Z' keys read from scene.zip, so "ZIP7/MEDIA/a.mp3" gives entry "MEDIA/a.mp3".
        // Non-streamable ones normalize the digits between "ZIP" and '/' and use them as a file
        // name in the external Widget folder.
        int index = key.indexOf('/');
        if (key.charAt(0) == 'Z') {
            if (!streamable) {
                return openZipEntry(getWidgetFile(ParseUtils.normalize(
                        key.substring(3, index))), key.substring(index + 1));
            }
            return openElementFromZip(getSceneTempZip(), key.substring(index + 1));
        }
        // Any other key is taken as "WIDGET<title>/entry", with the title running from character 6
        // to the first '/'. Streamable reads use the internal scene/widget copy through the cache;
        // other reads use the external Widget zip.
        String title = key.substring(6, index);
        if (!streamable) {
            return openZipEntry(getWidgetFile(title), key.substring(index + 1));
        }
        return openElementFromZip(new File(getAppSubDir(FLockerApp.appContext, "scene/widget"), title + ".zip"), key.substring(index + 1));
    }
    public static boolean isZipOrWidget(String path) {
        // "ZIP" counts only when followed by a digit, so "ZIP7/..." matches but "ZIPX/..." does
        // not.
        return ((path.startsWith("ZIP")) && Character.isDigit(path.charAt(3))) ||
                path.startsWith("WIDGET");
    }
    public static boolean isSceneUserDataPath(String path) {
        return path.startsWith("scene_user_data/");
    }
    public static boolean isWidgetUserDataPath(String path) {
        return path.startsWith("widget_user_data/");
    }
    public static Typeface loadDiyTypeface(String fontName) {
        // The font comes from the external Fonts folder; any failure is logged and yields null.
        Typeface face = null;
        try {
            File fontFile = new File(SceneResources.getFontsDir(), fontName);
            face = Typeface.createFromFile(fontFile);
        } catch (Exception e) {
            FileLogger.debug("FL.ResLoad", "getDiyTypeFace failed", e);
        }
        return face;
    }

    private static boolean importDiyPlan(String pakName) {
        File dir = getAppSubDir(FLockerApp.appContext, "scene/data/plan" );

        String packagesRoot = GlobalParam.getStoragePath() + "/DockLock_Full/";
        String configRoot = packagesRoot + "diy_plan/plan/";
        File ini, muc, xml;
        // The "def" plan uses the fixed defplan files and generates defplan.ini first if it is
        // missing; other plans use "<name>.ini/.muc/.xml".
        if ("def".equals(pakName)) {
            ini = new File(configRoot + "defplan.ini");
            if (!ini.exists()) {
                // 默认方案的ini不存在时先生成
                ScapeDiyController.copyDefDiySave(FLockerApp.appContext);
            }
            muc = new File(configRoot + "defplan.muc");
            xml = new File(configRoot + "defplan.xml");
        } else {
            String planRoot = configRoot + pakName;
            ini = new File(planRoot + ".ini");
            muc = new File(planRoot + ".muc");
            xml = new File(planRoot + ".xml");
        }
        // 拷贝 PACKAGE 到 data
        if (!FileUtils.copyRecursively(ini, dir)) {
            return false;
        }
        if (!FileUtils.copyRecursively(muc, dir)) {
            return false;
        }
        if (xml.exists()) {
            FileUtils.copyRecursively(xml, dir);
        }

        DiyRmsBean diyRmsBean = ScapeDiyController.readExternalDiyPlan(pakName);
        // An unreadable plan returns false after its files have already been copied into
        // data/plan.
        if (diyRmsBean == null) {
            return false;
        }
        // 拷贝diy图片目录
        {
            File direct = new File(packagesRoot +  "diy/");
            File to = getAppSubDir(FLockerApp.appContext, "scene/data/img" );

            // For each wallpaper with an sdurl key, both the image and its "s_" variant (e.g.
            // p.jpg and s_p.jpg) are copied from DockLock_Full/diy/ into internal scene/data/img.
            // Null entries and empty keys are skipped.
            for (TabSceneryBean scenery : diyRmsBean.getNewWallPaperAll()) {
                if (scenery == null) {
                    continue;
                }
                String sdurl = scenery.getSdurlkey();
                if (TextUtils.isEmpty(sdurl)) {
                    continue;
                }
                String url = FileUtils.getFileName(sdurl);
                FileUtils.copyRecursively(new File(direct, url), to);
                FileUtils.copyRecursively(new File(direct, "s_" + url),
                        to);
            }
        }
        com.brilezo.lock.object.music.DiyFaceUtil.copySpFileTo(pakName, pakName);
        // Widgets named in the plan's xml are copied into internal scene/widget through
        // copyWidget, which may pack them first.
        if(xml.exists()){
            List<String> widgetNames = FlockerUtils.readDiyFileNames(xml) ;
            if(widgetNames!=null&&widgetNames.size()>0){
                File widgetRoot  = getWidgetDir() ;
                File targetWidget = getAppSubDir(FLockerApp.appContext, "scene/widget" );
                for(String widgetName : widgetNames){
                    Log.d("FL.ResLoad", "Copying widgets = "+widgetName);
                    copyWidget(widgetRoot,targetWidget, widgetName);
                }
            }
        }
        return true;
    }
    private static InputStream openFileStream(final String path) {
        InputStream in = null;
        // A missing file yields null rather than an exception.
        try {
            in = new FileInputStream(path);
        } catch (FileNotFoundException ignored) {
            // return null
        }
        return in;
    }
}
