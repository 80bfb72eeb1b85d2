package com.brilezo.lock.object.functional.waterfallsflow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.DiskUtils;
import com.telmerex.lib.net.HttpUtils;
import com.taltenia.Sprite;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Fetches the picture of one feed card into the image cache (once per URL) and hands the decoded
 * bitmap to the card's texture, which uploads it on its next draw.
 */
final class FlowImageTask extends TaskExecutor<String, Void, Bitmap> {
    private final WeakReference<WaterfallsFlowItem> itemRef;
    private final Sprite texture;

    FlowImageTask(WaterfallsFlowItem item, Sprite texture) {
        this.itemRef = new WeakReference<WaterfallsFlowItem>(item);
        this.texture = texture;
    }

    @Override
    protected final Bitmap doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null || isCancelled()) {
            return null;
        }
        String url = urls[0];
        File file = new File(DiskUtils.getImageCacheDir(FLockerApp.appContext),
                "flow_" + Integer.toHexString(url.hashCode()));
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            if (!HttpUtils.download(FLockerApp.appContext, url, file.getAbsolutePath(), 30000, 30000)) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && itemRef.get() != null) {
            texture.setBitmap(bitmap);
        }
    }
}
