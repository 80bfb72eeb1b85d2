package com.telmerex.lib.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * External storage state, free space and the image cache folder.
 */
public final class DiskUtils {

    private DiskUtils() {
    }

    /** @return whether path lies on the external storage */
    public static boolean isExternalPath(String path) {
        if (path == null) {
            return false;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.startsWith(root);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /** @return the bytes free for this app under path */
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /** @return the folder for cached images: on the external storage when mounted, else internal */
    public static String getImageCacheDir(Context context) {
        File dir = isExternalStorageMounted() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File images = new File(dir, "images");
        if (!images.exists()) {
            images.mkdirs();
        }
        return images.getAbsolutePath();
    }
}
