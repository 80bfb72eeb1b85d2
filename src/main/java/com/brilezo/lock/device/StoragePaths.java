/*
 * Chooses a storage root for lock data and copies bundled assets onto storage. getStoragePath gets
 * mounted volume paths from a reflected StorageManager call and measures each with StatFs. It
 * notes which volumes already hold a DockLock_Full folder and picks by how many do: that single
 * volume, the one with the latest staf.txt or newest-file timestamp, or the writable or roomiest
 * one. readStafTime and writeStafTime share a per-volume staf.txt holding one long, placed by the
 * same folder rule getStoragePath uses. Thrown errors and an empty volume list fall back to
 * Environment.getExternalStorageDirectory().
 */
package com.brilezo.lock.device;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Picks the storage volume used for lock data and copies asset files to storage.
 */
public final class StoragePaths {

    /**
     * Returns the largest lastModified among all plain files under dir, recursing into
     * subdirectories, or dir's own time when it is a file. Directory timestamps themselves are not
     * counted, so an empty folder tree returns the incoming modified value.
     */
    private static long getLatestModified(File dir, long modified) {
        if (dir.isDirectory()){
            File[] listFiles = dir.listFiles();
            // listFiles returns null when the directory can't be read; the running value is kept
            // instead of failing.
            if (listFiles == null) {
                return modified;
            }
            for (File file : listFiles) {
                if(file.isDirectory()){
                    // Passes the running maximum down, so the recursive call can only raise it.
                    modified = Math.max(getLatestModified(file, modified), modified);
                }else if(modified < file.lastModified()){
                    modified = file.lastModified();
                }
            }
        }else{
            modified = Math.max(dir.lastModified(), modified);
        }
        return modified;
    }

    /**
     * Returns null instead of throwing when StatFs can't open the path, so callers just skip that
     * volume.
     */
    private static StatFs createStatFs(String path) {
        StatFs statFs = null;
        try {
            statFs = new StatFs(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statFs;
    }

    /**
     * Picks the root path for lock data. It gathers volumes with positive free space and counts
     * those already holding a DockLock_Full folder. It then decides by whether one, several or
     * none hold it.
     */
    public static String getStoragePath(Context context) {
        try {
            String[] volumePaths = getVolumePaths(context);
            // A null result from the reflective lookup counts as zero volumes and falls through to
            // the default at the end.
            int len = (volumePaths == null) ? 0 : volumePaths.length;
            if (AppFeatures.debugLog) {
                FileLogger.debug("load", "===>> checkStorageValume paths size:" + len);
            }
            if (len > 0) {
                List<SdPathInfo> availabelSdPaths = new ArrayList<SdPathInfo>(4);
                // Counts volumes whose DockLock_Full folder already exists, either at the root or
                // under the app's Android/data directory.
                int hasSdPath = 0;
                // Tracks the writable volume whose path contains "0" and that has the most free
                // space; it is consulted only when no volume holds the folder.
                SdPathInfo innerSdInfo = null;
                for (String path : volumePaths) {
                    StatFs statFs = createStatFs(path);
                    if (statFs != null) {
                        SdPathInfo info = new SdPathInfo();
                        info.path = path;
                        // Casting to long before multiplying keeps large volumes from overflowing
                        // int; e.g. 2,000,000 blocks of 4096 bytes is 8,192,000,000, beyond the
                        // int range.
                        info.freeSize = (statFs != null) ? ((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) : 0;
                        if(info.freeSize > 0) {
                            info.exists = new File(path + "/DockLock_Full/").exists();
                            // On API levels above 18, volumes whose path does not end in "0" are
                            // also checked under Android/data/<package>/DockLock_Full.
                            if (!info.exists && !path.endsWith("0") && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                File tmpFile = new File(path + "/Android/data/" + context.getPackageName() + "/DockLock_Full/");
                                if (AppFeatures.debugLog) {
                                    FileLogger.debug("load", "===>> checkStorageValume paths:" + tmpFile.getAbsolutePath() + ", exist " + tmpFile.exists());
                                }
                                info.exists = tmpFile.exists();
                            }
                        }
                        if (info.exists) {
                            hasSdPath++;
                        }
                        if(path.contains("0") && info.freeSize > 0) {
                            // probe whether the volume is writable
                            File file = new File(info.path + "/testInnerPath" + String.valueOf(System.currentTimeMillis()) + "/");
                            // Creating a uniquely named directory shows the volume accepts writes.
                            // A second attempt is made if the first fails, and the probe is
                            // deleted afterwards.
                            boolean ret = file.mkdirs();
                            if(!ret) {
                                ret = file.mkdirs();
                            }
                            if(file.exists()) {
                                file.delete();
                            }
                            // Accepts paths without "0/" or ending in "0/"; e.g. "/a/0" and
                            // "/a/0/" pass while "/a/0/b" does not.
                            if(ret && (!path.contains("0/") || path.endsWith("0/"))) {
                                // Keeps the earlier candidate unless this one has strictly more
                                // free space.
                                if (innerSdInfo != null && innerSdInfo.freeSize >= info.freeSize) {
                                    continue;
                                }
                                innerSdInfo = info;
                            }
                        }
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("load", "===>> checkStorageValume paths:" + path + ",left size " + (info.freeSize) / (1024.0f * 1024.0f));
                        }
                        // Volumes reporting zero free space never become candidates.
                        if(info.freeSize > 0) {
                            availabelSdPaths.add(info);
                        }
                    }
                }
                int availabeSdPathsSize = availabelSdPaths.size();
                if(AppFeatures.debugLog) {
                    FileLogger.info("load", "===>> checkStorageValume paths hasSdPathCount:" + hasSdPath + ",availabe size: " + availabeSdPathsSize);
                }
                // A single candidate is returned as its raw volume path, without the app data
                // suffix.
                if(availabeSdPathsSize == 1) {
                    return availabelSdPaths.get(0).path;
                } else if(availabeSdPathsSize > 1) {
                    // Exactly one volume has the folder, so it wins; if no candidate matches,
                    // control reaches the default return at the end.
                    if(hasSdPath == 1) {
                        for (SdPathInfo info : availabelSdPaths) {
                            if(info.exists) {
                                return info.path;
                            }
                        }
                    } else if(hasSdPath > 1) {
                        if(AppFeatures.debugLog) {
                            FileLogger.info("load", "===>> checkStorageValume paths calculate updatetime : ");
                        }
                        // Several volumes hold the folder, so stored timestamps are used only if
                        // staf.txt exists on every candidate.
                        boolean allExistStafFile = true;
                        for (SdPathInfo staf : availabelSdPaths) {
                            File filestaf;
                            if (!staf.path.endsWith("0") && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                filestaf = new File(staf.path + "/Android/data/" + context.getPackageName() + "/DockLock_Full/staf.txt");
                            } else {
                                filestaf = new File(staf.path + "/DockLock_Full/staf.txt");
                            }
                            // Stops at the first missing staf.txt. Removing from the list just
                            // before break keeps the for-each from stepping over a modified list,
                            // which could throw ConcurrentModificationException.
                            if(!filestaf.exists()) {
                                allExistStafFile = false;
                                if(staf.path.contains("0")) {
                                   availabelSdPaths.remove(staf);
                                }
                                break;
                            }
                        }
                        if(AppFeatures.debugLog) {
                            FileLogger.info("load", "===>> checkStorageValume paths allExistStafFile : " + allExistStafFile);
                        }
                        if(allExistStafFile) {
                            for (SdPathInfo info : availabelSdPaths) {
                                info.updateTime = readStafTime(info.path, context.getPackageName());
                            }
                        } else {
                            // Recomputes each volume's timestamp from its newest file and stores
                            // it in staf.txt, so a later call can read it directly.
                            for (SdPathInfo info : availabelSdPaths) {
                                String dirStr;
                                File file;
                                if (!info.path.endsWith("0") && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    dirStr = info.path + "/Android/data/" + FLockerApp.appContext.getPackageName() + "/DockLock_Full/";
                                    file = new File(dirStr);
                                } else {
                                    dirStr = info.path + "/DockLock_Full/";
                                    file = FlockerUtils.getOrCreateDir(dirStr);
                                }
                                // A missing folder yields 0, which gets the volume dropped below.
                                long updateTime = file.exists() ? getLatestModified(file, 0) : 0;
                                info.updateTime = updateTime;
                                writeStafTime(info.path, updateTime);
                            }
                        }
                        try {
                            Iterator<SdPathInfo> iterator = availabelSdPaths.iterator();
                            while (iterator.hasNext()) {
                                SdPathInfo info = iterator.next();
                                // Volumes with no data time are removed before sorting, including
                                // those whose staf.txt was empty or unreadable.
                                if(info.updateTime == 0) {
                                    iterator.remove();
                                    if(AppFeatures.debugLog) {
                                        FileLogger.info("load", "===>> checkStorageValume paths remove sdpath : " + info.path);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // a failure here stops the loop early; the remaining entries are kept
                        }
                        Collections.sort(availabelSdPaths, new SdPathTimeComparator());
                        if(AppFeatures.debugLog) {
                            for (SdPathInfo info : availabelSdPaths) {
                                FileLogger.info("load", "===>> checkStorageValume paths size sort time:" + info.updateTime + ",sdpath: " + info.path);
                            }
                        }
                        // If every entry was removed, get(0) throws IndexOutOfBoundsException,
                        // which the outer catch turns into the default path.
                        String sdpath = availabelSdPaths.get(0).path;
                        // When stored timestamps were used the raw path is returned; when they
                        // were recomputed the app data suffix is added.
                        return allExistStafFile ? sdpath : toAppDataPath(sdpath, context.getPackageName());
                    } else {
                        // No volume holds the folder yet, so the writable inner volume is
                        // preferred when it has over 350 MB free.
                        if(innerSdInfo != null) {
                            StatFs statFs = createStatFs(innerSdInfo.path);
                            if(statFs != null) {
                                // Free space in megabytes; e.g. 4096-byte blocks with 100,000
                                // available give 4096/1048576*100000 ≈ 390.6, above the 350
                                // threshold.
                                float leftSize = (statFs != null) ? (statFs.getBlockSize() / (1024.0f * 1024.0f) * statFs.getAvailableBlocks()) : 0;
                                if(AppFeatures.debugLog) {
                                    FileLogger.debug("load", "===>> checkStorageValume paths innersd left size:" + leftSize + ", path: " + innerSdInfo.path);
                                }
                                if(leftSize > 350.0f) {
                                    return toAppDataPath(innerSdInfo.path, context.getPackageName());
                                }
                            }
                        }
                        // Otherwise the volume with the most free space is chosen.
                        Collections.sort(availabelSdPaths, new SdPathSizeComparator());
                        if(AppFeatures.debugLog) {
                            for (SdPathInfo info : availabelSdPaths) {
                                FileLogger.info("load", "===>> checkStorageValume paths size sort size:" + (info.freeSize / 1024.0f / 1024.0f) + ",sdpath: " + info.path);
                            }
                        }
                        return toAppDataPath(availabelSdPaths.get(0).path, context.getPackageName());
                    }
                } else {
                    // Reached when volumes were listed but none reported free space.
                    return Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } 
        } catch (Throwable e) {
            // Catching Throwable means errors inside the selection also end in the default path,
            // such as an empty list after filtering.
            e.printStackTrace();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * On API levels above 18, appends Android/data/<packageName> unless the path ends in "0" or
     * already contains /Android/data; e.g. "/mnt/x" becomes "/mnt/x/Android/data/<packageName>".
     * Older levels return the path unchanged.
     */
    private static String toAppDataPath(String path, String packageName) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // exterPath is read only for the debug log.
            String exterPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if(AppFeatures.debugLog) {
                FileLogger.info("load", "===>> checkStorageValume paths sdk :" + android.os.Build.VERSION.SDK_INT);
                FileLogger.info("load", "===>> checkStorageValume paths exterPath :" + exterPath);
            }
            if (!path.endsWith("0") && !path.contains("/Android/data")) {
                path = path + "/Android/data/" + packageName;
            }
        }
        return path;
    }

    /**
     * Overwrites staf.txt in the volume's DockLock_Full folder with one 8-byte big-endian long.
     * The root folder is created if needed but the Android/data folder is not, so nothing is
     * written when that folder is missing.
     */
    public static void writeStafTime(String path, long updateTime) {
        String dirStr;
        File file;
        if (!path.endsWith("0") && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dirStr = path + "/Android/data/" + FLockerApp.appContext.getPackageName() + "/DockLock_Full/";
            file = new File(dirStr);
        } else {
            dirStr = path + "/DockLock_Full/";
            file = FlockerUtils.getOrCreateDir(dirStr);
        }
        if (file.exists()) {
            file = new File(file, "staf.txt");
            FileOutputStream fos = null;
            DataOutputStream dos = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                dos = new DataOutputStream(fos);
                dos.writeLong(updateTime);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // dos.close also closes fos, so the second close has no further effect.
                try {
                    if (dos != null) {
                        dos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies one asset into file in 512-byte chunks, returning true only when the whole copy
     * completes. Any exception is logged and yields false, and both streams are closed again in
     * finally.
     */
    public static boolean copyAssetFile(String filename, File file, Context context) {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            in = context.getResources().getAssets().open(filename);
            if(in != null) {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[512];
                int count = 0;
                // read returns -1 at end of stream, ending the loop.
                while ((count = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                in.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (AppFeatures.debugLog) {
                FileLogger.debug("lock", "copyAssetsFileToSdCard error,filename: " + file.getAbsolutePath() + ", e " + e);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Copies the direct entries listed under an asset folder into out_path, treating each as a
     * file without recursing. It stops and returns false at the first failed copy, leaving files
     * already copied in place. It returns false if out_path can't be created.
     */
    public static boolean copyAssetDir(String path, String out_path, Context context) {
        try {
            File dir = FlockerUtils.getOrCreateDir(out_path);
            if(dir.exists()) {
                // Strips one trailing separator so that path + "/" + name forms the asset name;
                // e.g. "fonts/" becomes "fonts".
                if(path.endsWith("/") || path.endsWith("\\")) {
                    path = path.substring(0, path.length() - 1);
                }
                String[] fileNames = context.getResources().getAssets().list(path);
                // A null listing counts as success with nothing copied.
                if(fileNames != null) {
                    String newPath = path + "/";
                    for(String name : fileNames) {
                        if(!copyAssetFile(newPath + name, new File(dir, name), context)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Reads the single long from staf.txt, placing the folder by the same rule as writeStafTime.
     * Returns 0 when the folder is missing or reading fails.
     */
    private static long readStafTime(String path, String packageName) {
        String dirStr;
        File file;
        if (!path.endsWith("0") && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dirStr = path + "/Android/data/" + packageName + "/DockLock_Full/";
            file = new File(dirStr);
        } else {
            dirStr = path + "/DockLock_Full/";
            file = FlockerUtils.getOrCreateDir(dirStr);
        }
        if (file.exists()) {
            file = new File(file, "staf.txt");
            FileInputStream fos = null;
            DataInputStream dos = null;
            try {
                // An absent file is created empty. readLong then hits end of file and throws
                // EOFException, an IOException, so the result is 0.
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileInputStream(file);
                dos = new DataInputStream(fos);
                return dos.readLong();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (dos != null) {
                        dos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Calls StorageManager.getVolumePaths by reflection. Any failure, from a missing method to an
     * invocation error, yields null, which getStoragePath treats as no volumes.
     */
    private static String[] getVolumePaths(Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            return (String[]) getVolumePaths.invoke(storageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
