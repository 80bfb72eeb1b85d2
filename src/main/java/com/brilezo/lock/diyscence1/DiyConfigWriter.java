package com.brilezo.lock.diyscence1;

import com.google.gson.Gson;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class DiyConfigWriter {

    /**
     * Writes the config as JSON to <resId>_Config.ini. Returns false when storage is unavailable
     * or the write throws.
     */
    public static boolean save(String resId, JsonDiyConfig config) {
        Gson gson = new Gson();
        String json = gson.toJson(config);
        return writeConfigFile(resId, json);
    }

    private static boolean writeConfigFile(String mResId, String data) {
        if (FlockerUtils.isStorageAvailable()) {
            final String sceneFileName = mResId + "_Config.ini";
            final String sceneDirPath = "/DockLock_Full/Scene1/Config/";
            final File sceneFile = FlockerUtils.getOrCreateDir(sceneDirPath);
            final File file = new File(sceneFile, sceneFileName);
            DataOutputStream dos = null;
            try {
                // writeUTF adds a two-byte length and uses modified UTF-8. The file must be read
                // with readUTF, and JSON over 65535 encoded bytes fails. It is encoded before the
                // file is opened, so such a failure leaves the existing file as it was.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new DataOutputStream(bytes).writeUTF(data);
                dos = new DataOutputStream(new FileOutputStream(file));
                dos.write(bytes.toByteArray());
                dos.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            return false;
        }
    }
}
