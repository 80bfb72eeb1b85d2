package com.daldarix.upsdk.utils.common;

import android.content.Context;

import com.daldarix.upsdk.UPS;
import com.daldarix.upsdk.utils.UpsLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The installation id: a random UUID made on first use and kept in the app's files dir.
 */
public class SecurityUtils {
    private static final String FILE = "ups_installation";
    private static String installationId;

    public static synchronized String getInstallationId() {
        if (installationId == null) {
            Context context = UPS.getInstance().getContext();
            File file = new File(context.getFilesDir(), FILE);
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                FileInputStream in = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                int n = in.read(bytes);
                in.close();
                installationId = new String(bytes, 0, Math.max(n, 0), StandardCharsets.UTF_8);
            } catch (IOException e) {
                UpsLogger.error("ups_security", "installation id", e);
                return "";
            }
        }
        return installationId;
    }
}
