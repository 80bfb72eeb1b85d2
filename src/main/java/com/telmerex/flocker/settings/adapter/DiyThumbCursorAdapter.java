/*
 * Binds DIY scene thumbnails in a grid. Each bind sets a VIP-style type icon from a separate query
 * of scene id 1, and a selection badge from the row's scene_select and the selected scene id. It
 * then sets the scene name and loads the thumbnail from a local file, from a remote URL, or from
 * the default drawable.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.log.PackageUtils;

public final class DiyThumbCursorAdapter extends DiySceneCursorAdapter {
    /**
     * Measured once. Below 720 px a thumbnail-size suffix is added to remote URLs.
     */
    private int screenWidth = 0;
    
    public DiyThumbCursorAdapter(Activity activity) {
        super(activity);
        
        screenWidth = PackageUtils.getScreenWidth(activity);
    }
    
    @Override
    protected void bindItem(final View view, final Context context, final Cursor cursor) {
        // With a null cursor nothing is bound, and the recycled row keeps its old content.
        if (cursor != null) {
            SceneHolder holder = (SceneHolder) view.getTag();
            // Reset first so a recycled row does not keep the icon. It is shown only when column
            // 24 of the first row from querySceneById(context, 1) equals 3, and that query runs on
            // every bind.
            holder.typeIcon.setVisibility(View.GONE);
            boolean showIcon = false;
            Cursor cc = null;
            try {
                cc = SceneDatabase.querySceneById(context, 1);
                if (cc != null && !cc.isClosed()) {
                    if (cc.moveToFirst()) {
                        showIcon = (cc.getInt(24) == 3);
                    } else {
                        showIcon = false;
                    }
                    
                    if (showIcon) {
                        holder.typeIcon.setVisibility(View.VISIBLE);
                        holder.typeIcon.setImageResource(R.drawable.vip_tag_icon);
                    }
                }
            } catch (Exception e) {
            } finally {
                // The query cursor is closed in finally even when reading it throws. Exceptions
                // from the query are swallowed, which leaves the type icon hidden.
                if (cc != null) {
                    cc.close();
                }
            }
            
            int selected = cursor.getInt(cursor.getColumnIndex("scene_select"));
            boolean showBadge = 1 == selected;
            // The badge needs this row's scene_select to be 1 and the DIY scene (id 1) to be the selected one.
            if (showBadge) {
                showBadge = (SceneDatabase.getSelectedSceneId(context) == 1);
            }
            if (showBadge) {
                // Visibility is changed only when it differs from the wanted state.
                if (holder.badge.getVisibility() == View.GONE) {
                    holder.badge.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.badge.getVisibility() == View.VISIBLE) {
                    holder.badge.setVisibility(View.GONE);
                }
            }
            
            String name = cursor.getString(cursor.getColumnIndex("scene_name"));
            holder.title.setText(name);
            try {
                if (imageLoader != null) {
                    // A local thumb path is preferred. It is turned into an absolute path and
                    // loaded as a file URI, with the same path given as the file target.
                    String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    if (!TextUtils.isEmpty(thumb)) {
                        String path = ScapeDiyController.getCurAbsolutePath(thumb);
                        imageLoader.loadImage(Uri.parse("file://" + path), holder.thumb, path);
                    } else {
                        // The remote URL is read only when code is non-empty, because the code
                        // names the local file diy_thumb/<code>.jg.
                        String code = cursor.getString(cursor.getColumnIndex("code"));
                        String url = null;
                        if (!TextUtils.isEmpty(code)) {
                            url = cursor.getString(cursor.getColumnIndex("thumb_url"));
                        }
                        if (!TextUtils.isEmpty(url)) {
                            // On a 480 px screen a URL ending in "t.png" becomes
                            // "t.png?imageMogr2/thumbnail/240x400!". At 720 px or more it is
                            // unchanged.
                            if (screenWidth < 720) {
                                url += "?imageMogr2/thumbnail/240x400!";
                            }
                            String fileName = GlobalParam.getStoragePath() +
                                    "/DockLock_Full/diy_thumb/" + code + ".jg";
                            imageLoader.loadImage(url, holder.thumb, fileName);
                        } else {
                            // With neither a local nor a remote source, the row shows the default
                            // drawable held in imageLoaderSize.
                            holder.thumb.setImageResource(imageLoaderSize);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
