/*
 * Stand-in for the outside upload SDK (com.b): files and the upload itself. An upload POSTs the file
 * to the DIY share server, http://diy.vendor.example/store/upload?key=<key>&token=<token> (the key
 * is the "fileName" parameter or the file's name), on its own thread, reporting progress, then the
 * server's JSON answer or a k with the failing status.
 */
package com.b.e;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    static final String UPLOAD_URL = "http://diy.vendor.example/store/upload";

    private static int nextTask = 1;
    private static final Set<Integer> CANCELLED = new HashSet<Integer>();

    private c() {
    }

    /** The local file a content or file Uri names. */
    public static File a(Context context, Uri uri) {
        return new File(uri.getPath());
    }

    /** Starts an upload on its own thread; returns its task id. */
    public static int start(final Context context, final String token, final Uri uri,
            final Map<String, String> params, final com.b.a.d listener) {
        final int task;
        synchronized (c.class) {
            task = nextTask++;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(task, context, token, uri, params, listener);
            }
        }, "upload-" + task);
        t.start();
        return task;
    }

    public static void cancel(int task) {
        synchronized (c.class) {
            CANCELLED.add(task);
        }
    }

    private static boolean cancelled(int task) {
        synchronized (c.class) {
            return CANCELLED.contains(task);
        }
    }

    static void upload(int task, Context context, String token, Uri uri, Map<String, String> params,
            com.b.a.d listener) {
        File file = a(context, uri);
        String key = params == null ? null : params.get("fileName");
        if (key == null) {
            key = file.getName();
        }
        f res = f.a(file);
        try {
            long total = res.b();
            HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL + "?key=" + URLEncoder.encode(key, "UTF-8")
                    + "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            InputStream in = res.open();
            byte[] buf = new byte[8192];
            long sent = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                sent += n;
                if (cancelled(task)) {
                    conn.disconnect();
                    return;
                }
                listener.a(sent, total);
            }
            out.close();
            int status = conn.getResponseCode();
            InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (body != null) {
                for (int n; (n = body.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
                body.close();
            }
            if (cancelled(task)) {
                return;
            }
            JSONObject json = answer.size() == 0 ? new JSONObject() : new JSONObject(answer.toString("UTF-8"));
            int code = json.optInt("statusCode", status);
            if (status != 200 || code != 200) {
                listener.a(new k(status != 200 ? status : code, json.optString("message", "upload failed")));
                return;
            }
            listener.a(json);
        } catch (IOException | JSONException e) {
            if (!cancelled(task)) {
                listener.a(new k(-1, String.valueOf(e.getMessage())));
            }
        } finally {
            res.close();
        }
    }
}
