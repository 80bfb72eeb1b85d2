/*
 * Runs loadIcon in doInBackground and applies its result in onPostExecute, reading only the first
 * DiyInfo argument. The appName field carries the label from the background step to the UI step,
 * so the two must run in that order on the same instance. A Drawable result is also stored in the
 * adapter's iconCache. Any other non-null result is applied as an image resource id.
 */
package com.telmerex.flocker.settings.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.content.ResourceUtils;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.settings.model.DiyInfo;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Loads the icon and label for one DiyInfo off the UI thread. It fills the row only if the row
 * still shows the same package. The adapter and views are held weakly so a pending task does not
 * keep them alive.
 */
final class AppIconLoadTask extends TaskExecutor<DiyInfo, Void, Object> {
    /**
     * Written by loadIcon on the background thread and read in onPostExecute, where it becomes the
     * row's label text.
     */
    private String appName;
    private final WeakReference<AppListAdapter> activityRef;

    /**
     * Compared with the label view's tag in onPostExecute. A mismatch means the row was rebound to
     * another package while the task ran, so the result is dropped.
     */
    private final String packageName;

    private final WeakReference<ImageView> imageRef;

    private final WeakReference<TextView> textRef;

    public AppIconLoadTask(final AppListAdapter act, final ImageView icon, final TextView label, 
            final String packageName) {
        activityRef = new WeakReference<AppListAdapter>(act);
        imageRef = new WeakReference<ImageView>(icon);
        textRef = new WeakReference<TextView>(label);
        this.packageName = packageName;
    }

    /**
     * Null params return null. An empty array throws at params[0], and the Throwable catch turns
     * that into a null result. When getAppIcon finds nothing, a fallback may load bundled name and
     * icon resources. Their names come from previewUrl with dots turned into underscores and
     * lowercased, so "a.b.C" looks up app_name_a_b_c and app_icon_a_b_c.
     */
    private Object loadIcon(final DiyInfo... params) {
        Drawable drawable = null;
        Object obj = null;
        try {
            if (params != null) {
                obj = PackageUtils.getAppIcon(FLockerApp.appContext, 
                        params[0].previewUrl, params[0].configUrl);
                if (obj == null) {
                    DiyInfo info = params[0];
                    // The fallback runs only when restrictedA is set and previewUrl is found in
                    // blockedPackages. Arrays.binarySearch gives a correct answer only if that
                    // array is sorted. Otherwise drawable stays null and the method returns null.
                    if (AppFeatures.restrictedA 
                            && Arrays.binarySearch(FastAppDao.blockedPackages,
                                    info.previewUrl) >= 0) {
                        this.appName = activityRef.get().context.getString(
                                ResourceUtils.getStringId(activityRef.get().context, "app_name_"
                                        + info.previewUrl.replaceAll("\\.", "_").toLowerCase()));
                        // The resolved label is also written back into the DiyInfo, so the
                        // caller's object is changed from the background thread.
                        info.title = this.appName;
                        drawable = activityRef.get().context.getResources().getDrawable(
                                ResourceUtils.getDrawableId(activityRef.get().context, "app_icon_"
                                        + info.previewUrl.replaceAll("\\.", "_").toLowerCase()));
                    }
                    obj = drawable;
                } else {
                    this.appName = PackageUtils.getAppLabel(FLockerApp.appContext,
                            params[0].previewUrl, params[0].configUrl);
                    params[0].title = this.appName;
                }
            }
            // The cache key is previewUrl followed directly by configUrl, for example "a.b" and
            // "x" give "a.bx". The instanceof check already rules out null.
            if (obj != null && obj instanceof Drawable) {
                activityRef.get().iconCache.put(params[0].previewUrl + params[0].configUrl,
                        (Drawable) obj);
            }
            return obj;
        } catch (Throwable e) {
            FileLogger.error("FL.App", "failed to load app icon", e);
        }
        return obj;
    }

    @Override
    protected Object doInBackground(final DiyInfo[] params) {
        return loadIcon((DiyInfo[]) params);
    }

    @Override
    protected void onPostExecute(final Object res) {
        // textRef is not checked here. It is dereferenced inside the try, so a cleared label
        // reference ends in the empty catch and nothing is updated.
        if (!isCancelled() && activityRef.get() != null
                && imageRef.get() != null && res != null) {
            try {
                String text = (String) textRef.get().getTag();
                if (text.equals(packageName)) {
                    if (res instanceof Drawable) {
                        imageRef.get().setImageDrawable((Drawable) res);
                    } else {
                        // Any non-Drawable result is cast to Integer and used as a resource id. A
                        // result of another type throws ClassCastException, which is swallowed.
                        imageRef.get().setImageResource(((Integer) res).intValue());
                    }
                    // Once an icon has been applied, the image view's tag is set to 1.
                    imageRef.get().setTag(Integer.valueOf(1));
                    textRef.get().setText(this.appName);
                }
            } catch (Exception e) { }
        }
    }
}
