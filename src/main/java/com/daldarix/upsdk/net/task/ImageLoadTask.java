/*
 * Downloads one image on an AsyncTask worker thread and sets it on the given ImageView on the UI
 * thread. The URL and view are fixed in the constructor, so execute needs no arguments.
 */
package com.daldarix.upsdk.net.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载任务
 *
 */
public class ImageLoadTask extends AsyncTask {

    private ImageView imageView;
    private String url;

    public ImageLoadTask(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    /**
     * Decodes the response stream straight into a Bitmap, with no cache, size limit or timeouts
     * set. Any exception, including a bad URL or an error status, yields null. The stream and the
     * connection are closed in finally.
     */
    private Bitmap downloadBitmap() {
        Bitmap bitmap = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(this.url);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return bitmap;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadBitmap();
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        super.onPostExecute(result);
        // A null bitmap clears the view's image, so a failed download leaves the view empty.
        imageView.setImageBitmap(bitmap);
    }
}
