/*
 * Sends form-encoded POST requests and reports the outcome to an Android Handler rather than
 * through a return value. postRequest adds a fixed set of device, install, channel and user fields
 * to the caller's parameters, attaches any stored session cookie, writes the body and, on HTTP
 * 200, passes the connection to handleResponse. handleResponse stores the first Set-Cookie value
 * for the next request and delivers the UTF-8 body as a message with what 200. Any other status
 * produces what 100 with an error text. The cookie kept in the cache under "cookie" is the state
 * shared between calls.
 */
package com.daldarix.upsdk.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.PhoneInfos;
import com.daldarix.upsdk.utils.common.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpsHttpRequestUtils {
    /**
     * Assigned by each postRequest call and used there to read the cached channel and user id, so
     * the last caller's context is the one held.
     */
    private static Context appContext;

    /**
     * 把输入流转化为字符串
     *
     * @param inputStream 输入流
     * @return 字符串
     */
    private static String readStream(InputStream inputStream, String charset) {
        // Copies the whole stream into memory in 1 KB chunks, then decodes it with the given
        // charset. A null stream or an IOException yields the empty string, so callers cannot tell
        // a failed read from an empty body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        String result = "";
        if (inputStream != null) {
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                result = new String(out.toByteArray(), charset);
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 处理请求之后的返回值
     */
    private static void handleResponse(Context context, Handler handler,
                                       HttpURLConnection conn) throws IOException {
        String result;
        Map<String, List<String>> headerFields = conn.getHeaderFields();
        Set<String> keys = headerFields.keySet();

        for (String key : keys) {
            // Header names match case-insensitively. Only the first Set-Cookie value is kept, and
            // only its part before the first ';', so "sid=abc; Path=/" is stored as "sid=abc",
            // replacing any earlier cookie.
            if ("Set-Cookie".equalsIgnoreCase(key)) {
                List<String> values = headerFields.get(key);
                result = "";
                result += values.get(0);
                String cookie = result.split(";")[0];
                Proxy_Common_CacheManager.saveString(context, "cookie", cookie);
                UpsLogger.log("test_cookie", "save firstcookie");
            }
        }

        // 正常返回200
        result = readStream(conn.getInputStream(), "UTF-8");
        // The body reaches the handler as a String in obj; an empty string here can also mean the
        // read failed.
        Message msg = new Message();
        msg.what = 200;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * @param actionUrl 请求的URL参数
     * @param handler   消息状态的处理
     */
    public static boolean postRequest(Context context, String actionUrl,
                                      HashMap<String, String> params, Handler handler)
            throws IOException {
        HttpURLConnection conn = null;
        int responseCode;
        appContext = context;

        // A null or empty map is replaced by a fresh one so the common fields can be added. A
        // non-empty map is changed in place, so the caller sees these extra entries afterwards.
        if (params == null || params.isEmpty()) {
            params = new HashMap<String, String>();
        }

        params.put("ssid", SecurityUtils.getInstallationId());
        params.put("imei", PhoneInfos.getDeviceId());
        params.put("upsvc", "5");
        params.put("upsvn", "V1.4");
        params.put("chl",
                Proxy_Common_CacheManager.getString(appContext, "ups_channel", ""));
        params.put("uid",
                Proxy_Common_CacheManager.getString(appContext, "ups_uid", ""));
        StringBuilder tempParams = new StringBuilder();
        // 处理参数
        if (params != null && params.size() != 0) {
            // Each value is URL-encoded as UTF-8 and the pairs are joined as key=value&..., then
            // the trailing '&' is removed. For example, {a=1, b=x y} becomes "a=1&b=x+y", with
            // pair order following the HashMap.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // 对参数进行 utf-8 编码,防止头信息传中文
                tempParams.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "utf-8"));
                tempParams.append("&");
            }
            tempParams.deleteCharAt(tempParams.length() - 1);
        }

        // Content-Length is taken from this byte array, so exactly these bytes must be written
        // below. getBytes uses the platform default charset.
        byte[] requestData = tempParams.toString().getBytes();

        URL url = new URL(actionUrl);
        conn = (HttpURLConnection) url.openConnection();
        // Only a 6-second connect timeout is set; reads use the connection's default.
        conn.setConnectTimeout(6000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);

        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", "" + requestData.length);

        String cookie = Proxy_Common_CacheManager.getString(context,
                "cookie", "");
        // Sends back the cookie saved by an earlier handleResponse, so successive requests share
        // one server session.
        if (!TextUtils.isEmpty(cookie)) {
            conn.setRequestProperty("cookie", cookie);
        }

        // 创建输入输出流,用于往连接里面输出携带的参数
        OutputStream output = null;
        try {
            output = conn.getOutputStream();
            output.write(requestData);
            output.flush();
            output.close();
            // Nulling the stream after a normal close keeps the finally block from closing it a
            // second time.
            output = null;

            // Exceptions from connecting, writing or reading propagate to the caller after the
            // finally block runs. Only a completed exchange produces a handler message.
            responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                handleResponse(context, handler, conn);
            } else {
                Message msg = new Message();
                msg.what = 100;
                msg.obj = "网络请求错误!";
                handler.sendMessage(msg);
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // The outcome is reported only through the handler; every path that returns here returns
        // false.
        return false;
    }
}
