package com.telmerex.lib.net;

import android.content.Context;

import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls over HttpURLConnection: GET, form POST and file download.
 */
public final class HttpUtils {

    private static final String TAG = "QLib.HttpUtils";

    private HttpUtils() {
    }

    /** Sends a GET request; a timeout of 0 waits without limit. */
    public static HttpResult get(Context context, String url, int connectTimeout, int readTimeout) {
        return request(context, url, null, connectTimeout, readTimeout);
    }

    /**
     * Sends a request: a GET when params is null, otherwise a POST of the params as a form.
     * A timeout of 0 waits without limit.
     */
    public static HttpResult request(Context context, String url, Map<String, String> params,
            int connectTimeout, int readTimeout) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (params != null) {
                byte[] form = encodeForm(params).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
            }
            result.status = conn.getResponseCode();
            InputStream in = result.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                result.body = FileUtils.readText(in);
            }
        } catch (IOException e) {
            FileLogger.warn(TAG, "Request failed: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Downloads url to the file at path, through a ".tmp" file that is renamed when complete.
     * @return whether the file was saved
     */
    public static boolean download(Context context, String url, String path, int connectTimeout,
            int readTimeout) {
        HttpURLConnection conn = null;
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                FileLogger.warn(TAG, "Download refused (" + conn.getResponseCode() + "): " + url);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                FileUtils.copyStream(in, out);
            } finally {
                out.close();
                in.close();
            }
            if (file.exists()) {
                file.delete();
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            FileLogger.warn(TAG, "Download failed: " + url, e);
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
