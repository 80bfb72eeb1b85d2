/*
 * Loads the designer header of a scene list in the background, then fills its views.
 * doInBackground looks up the designer row whose code matches the fragment's categoryKey. It makes
 * sure the head and background images exist as local files, downloading any that are missing, then
 * decodes them and returns the drawables. onPostExecute reads the same row again on the UI thread
 * to set the click target, intro text and image sizes, then makes the header layout visible. The
 * fragment is held weakly and checked at the start of each phase, so a fragment that has gone away
 * leaves the header untouched.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.DesignerContract;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.net.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loading bitmap's of header view.
 */
final class HeaderLoadTask extends TaskExecutor {
    /**
     * Weak, so a running task does not keep a closed fragment alive; get() can return null, and
     * each phase checks it before touching the fragment.
     */
    final WeakReference<SceneListFragment> fragmentRef;

    public HeaderLoadTask(final SceneListFragment parent) {
        fragmentRef = new WeakReference<SceneListFragment>(parent);
    }

    /**
     * Returns zero to two drawables in head-then-background order, skipping a column whose URL is
     * empty; an entry is null when the file gave no bitmap. Returns null when the fragment is gone
     * or any exception is thrown, which includes an empty cursor making the column read fail.
     */
    private List<Drawable> loadHeaderImages() {
        if (null != fragmentRef && null != fragmentRef.get()) {
            final List<Drawable> bitmapDrawables = new ArrayList<Drawable>();
            Cursor cursor = null;
            try {
                cursor = fragmentRef.get().getActivity().getContentResolver()
                        .query(DesignerContract.contentUri,
                                null,
                                "code=?",
                                new String[] { fragmentRef.get().categoryKey },
                                null);
                cursor.moveToFirst();
                // The drawable store returned by getLockManager() on the application is also used
                // by ThumbnailLoadTask, so an image decoded once is reused by its key.
                final DisplayOptions displayOptions = ((FLockerApp) fragmentRef.get()
                        .getActivity().getApplicationContext())
                        .getLockManager();
                final Resources res = fragmentRef.get().getResources();
                // designer head image
                String imgUrl = cursor.getString(cursor.getColumnIndex(
                        "head_url"));
                if (!TextUtils.isEmpty(imgUrl)) {
                    // The local file name is the URL's last path segment under the label folder,
                    // e.g. a URL ending in "/d/face.jpg" gives
                    // "<storage>/DockLock_Full/label/face.jpg" before the extension step below.
                    String localImage = GlobalParam.getStoragePath()
                                + "/DockLock_Full/label/"
                                    + imgUrl
                                            .substring(imgUrl.lastIndexOf('/') + 1,
                                                    imgUrl.length());
                    // A ".jpg" in the path becomes ".jg", and a file already saved under the old
                    // name is renamed to it, so the existence check and download below use the
                    // ".jg" name, e.g. ".../face.jpg" becomes ".../face.jg".
                    if (localImage.contains(".jpg")) {
                        File oldFile = new File(localImage);
                        localImage = localImage.replace(".jpg", ".jg");
                        if (oldFile.exists()) {
                            oldFile.renameTo(new File(localImage));
                        }
                    }
                    // The download result is not checked; if the file is still absent afterwards,
                    // decodeFile returns null and a null entry is added to the list.
                    if (!new File(localImage).exists()) {
                        FileDownloader.download(FLockerApp.appContext, imgUrl,
                                localImage, 0, 0);
                    }
                    // Looked up by local path first so an image decoded earlier is not decoded
                    // again; a fresh decode is stored under the same path.
                    BitmapDrawable bitmapDrawable = displayOptions.get(localImage);
                    if (null == bitmapDrawable) {
                        try {
                            final Bitmap bitmap = BitmapFactory.decodeFile(localImage);
                            if (null != bitmap) {
                                bitmapDrawable = new BitmapDrawable(res, bitmap);
                                displayOptions.put(localImage, bitmapDrawable);
                            }
                        } catch (Throwable throwable) {
                            FileLogger.error("FL.App", "decodeFile image failed", throwable);
                        }
                    }
                    bitmapDrawables.add(bitmapDrawable);
                }
                // designer background image
                imgUrl = cursor.getString(cursor.getColumnIndex(
                        "background_url"));
                // Same steps as the head image, applied to the background column; its drawable
                // follows the head drawable in the list.
                if (!TextUtils.isEmpty(imgUrl)) {
                    String localImage = GlobalParam.getStoragePath()
                                + "/DockLock_Full/label/"
                                    + imgUrl
                                        .substring(imgUrl.lastIndexOf('/') + 1,
                                                imgUrl.length());
                    if (localImage.contains(".jpg")) {
                        File oldFile = new File(localImage);
                        localImage = localImage.replace(".jpg", ".jg");
                        if (oldFile.exists()) {
                            oldFile.renameTo(new File(localImage));
                        }
                    }
                    if (!new File(localImage).exists()) {
                        FileDownloader.download(FLockerApp.appContext, imgUrl,
                                localImage, 0, 0);
                    }
                    BitmapDrawable bitmapDrawable = displayOptions.get(localImage);
                    if (null == bitmapDrawable) {
                        try {
                            final Bitmap bitmap = BitmapFactory.decodeFile(localImage);
                            if (null != bitmap) {
                                bitmapDrawable = new BitmapDrawable(res, bitmap);
                                displayOptions.put(localImage, bitmapDrawable);
                            }
                        } catch (Throwable throwable) {
                            FileLogger.error("FL.App", "decodeFile image failed", throwable);
                        }
                    }
                    bitmapDrawables.add(bitmapDrawable);
                }
                return bitmapDrawables;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return, so the cursor is always closed.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadHeaderImages();

    }

    @Override
    protected final void onPostExecute(Object result) {
        // Only the result of loadHeaderImages arrives here, so the unchecked cast holds; null or
        // an empty list means nothing is shown and the header stays as inflated.
        @SuppressWarnings("unchecked") final List<Drawable> drawables = (List<Drawable>) result;
        if (!isCancelled()) {
            if (null != fragmentRef.get() && null != fragmentRef.get().getActivity()) {
                if (drawables != null && drawables.size() > 0) {
                    Cursor cursor = null;
                    try {
                        // The designer row is queried again here because the forum link and intro
                        // text are applied to views on the UI thread.
                        cursor = fragmentRef.get().getActivity().getContentResolver()
                                .query(DesignerContract.contentUri,
                                        null,
                                        "code=?",
                                        new String[] { fragmentRef.get().categoryKey },
                                        null);
                        cursor.moveToFirst();
                        final String url = cursor.getString(cursor.getColumnIndex(
                                "forum_url"));
                        // A click handler is attached to the head image only when the row has a
                        // forum URL.
                        if (!TextUtils.isEmpty(url)) {
                            fragmentRef.get().headImage.setOnClickListener(new ItemClickListener(this, url));
                        }
                        int width = PackageUtils.getScreenWidth(fragmentRef.get().getActivity());
                        ViewGroup.LayoutParams params = fragmentRef.get().backgroundImage.getLayoutParams();
                        params.width = width;
                        // The height keeps a 108:96 width-to-height proportion of the full screen
                        // width, e.g. a 1080 px wide screen gives 1080 * 96 / 108 = 960 px.
                        params.height = (int) (width * 96.0f / 108.0f);
                        fragmentRef.get().backgroundImage.setLayoutParams(params);
                        // List position picks the view: index 0 goes to the head image and index
                        // 1, when present, to the background; a null entry leaves that view's
                        // current image in place.
                        Drawable drawable = drawables.get(0);
                        if (drawable != null) {
                            fragmentRef.get().headImage.setImageDrawable(drawable);
                        }
                        drawable = drawables.size() > 1 ? drawables.get(1) : null;
                        if (drawable != null) {
                            fragmentRef.get().backgroundImage.setImageDrawable(drawable);
                        }
                        fragmentRef.get().introText.setText(cursor.getString(cursor.getColumnIndex("intro")));
                        // Reached only when every step above succeeds; an exception anywhere in
                        // the block is swallowed and leaves the header layout's visibility
                        // unchanged.
                        fragmentRef.get().headerLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }
}
