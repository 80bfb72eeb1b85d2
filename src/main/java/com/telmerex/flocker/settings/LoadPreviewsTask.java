/*
 * Loads banner entries for the category page and shows their cached images in the fragment's
 * preview switcher. The background step stores the banners in the fragment's sceneList, which
 * PreviewClickListener later reads by switcher index. It also turns each entry that has a
 * non-empty image path into a file URI. onPostExecute hands a non-empty URI list to
 * previewSwitcher and makes the switcher visible.
 */
package com.telmerex.flocker.settings;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class LoadPreviewsTask extends TaskExecutor {
    private final WeakReference<TypedScenesFragment> fragmentRef;

    public LoadPreviewsTask(TypedScenesFragment fragment) {
        fragmentRef = new WeakReference<TypedScenesFragment>(fragment);
    }

    private List<Uri> buildPreviewUris() {
        if (null == fragmentRef || null == fragmentRef.get()) {
            return null;
        }

        try {
            // Load banners.
            fragmentRef.get().sceneList = SceneLoader.loadBanners(fragmentRef.get().getActivity());
            // A null or empty banner list gives a count of 0 and falls through to return null, so
            // the switcher stays hidden.
            final int count = (fragmentRef.get().sceneList != null ? fragmentRef.get().sceneList.size() : 0);
            if (count > 0) {
                final List<Uri> uris = new ArrayList<Uri>();
                Uri uri = null;
                String previewUrl = null;
                for (final AdInfo ad : fragmentRef.get().sceneList) {
                    previewUrl = ad.getImageSdUrl();
                    if (TextUtils.isEmpty(previewUrl)) {
                        continue;
                    }

                    // No separator is inserted between the storage path and the image path, so one
                    // of them must supply it.
                    uri = Uri.parse("file://" + GlobalParam.getStoragePath() + previewUrl);
                    uris.add(uri);
                }
                return uris;
            }
        } catch (final NullPointerException e) {
            // Simply ignore.
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildPreviewUris();
    }

    @Override
    protected void onPostExecute(Object result) {
        @SuppressWarnings("unchecked") final List<Uri> uris = (List<Uri>) result;
        if (!isCancelled() && null != fragmentRef.get() && null != uris && uris.size() > 0) {
            // previewSwitcher exists only in category mode; in any other mode the resulting NPE is
            // swallowed and nothing is shown.
            try {
                fragmentRef.get().previewSwitcher.setImageUris(uris);
                fragmentRef.get().previewSwitcher.setVisibility(View.VISIBLE);
            } catch (final NullPointerException e) {
                // Simply ignore NPE.
            }
        }
    }
}
