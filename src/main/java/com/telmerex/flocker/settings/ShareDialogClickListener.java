/*
 * Runs the share option picked in the share dialog, then finishes ShareDialogActivity. The tapped
 * position is mapped through the activity's optionOrder to a way code. Code 6 shares an image file
 * with the share text. Codes 2 and 3 save the share details to preferences and send them through
 * the share helper. Any other code forwards title, content, image, link and ids to
 * ShareSettingActivity. The activity's share fields are read and sometimes rewritten, so they must
 * be set before the dialog is shown.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.share.ShareWeixin;
import com.telmerex.lib.log.FileLogger;

import java.io.File;

final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    final ShareDialogActivity activity;

    ShareDialogClickListener(ShareDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissed before any branch runs, so the dialog closes even if the branch then fails.
        if (dialog != null)
            dialog.dismiss();
        Intent intent;
        try {
            if (activity.optionOrder[which] == 6) {
                if (AppFeatures.debugLog)
                    FileLogger.info("LEN", "mShareImagePath = " + activity.shareImagePath);
                String content = activity.shareContent;
                String imagePath = activity.shareImagePath;
                Uri imageUri = null;
                // Without available storage, imageUri stays null and nothing is shared for way 6.
                if (FlockerUtils.isStorageAvailable()) {
                    File imageFile;
                    // The first try needs a non-empty path that resolves to a file; otherwise the
                    // same path is looked up again, then its last segment is looked up under the
                    // app folder.
                    if (!TextUtils.isEmpty(imagePath) && (imageFile = FlockerUtils.getStorageFile(imagePath)) != null) {
                        imageUri = Uri.fromFile(imageFile);
                    } else {
                        // Repeats the lookup with the same path, which can differ from the first
                        // test only when imagePath was empty.
                        File retryFile = FlockerUtils.getStorageFile(imagePath);
                        if (retryFile != null) {
                            imageUri = Uri.fromFile(retryFile);
                        } else {
                            // Fall back to a copy of the bundled scene image in the app folder
                            String fallbackPath = "/DockLock_Full/"
                                    + imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                            // The name is the text after the final slash, so /x/y/pic.png becomes
                            // pic.png under the app folder; a null imagePath throws here and is
                            // caught below.
                            File fallbackFile = FlockerUtils.getStorageFile(fallbackPath);
                            if (fallbackFile != null) {
                                imageUri = Uri.fromFile(fallbackFile);
                            } else {
                                // If no file exists at the fallback path, the bundled asset is
                                // copied there and looked up once more; if it is still absent,
                                // nothing is shared.
                                FlockerUtils.copyAssetToFile("Scene/IMAGE/stage1.jg", fallbackPath, activity);
                                File copiedFile = FlockerUtils.getStorageFile(fallbackPath);
                                if (copiedFile != null)
                                    imageUri = Uri.fromFile(copiedFile);
                            }
                        }
                    }
                }
                if (imageUri != null)
                    FlockerUtils.shareImage(activity, content, imageUri);
            } else if (((activity.optionOrder[which] == 2) || (activity.optionOrder[which] == 3))) {
                // The last share's id, code, source and way are committed synchronously before the
                // helper runs.
                FlockerPreferences.getInstance(activity).edit()
                        .putLong("key_pref_last_share_sid", activity.shareId)
                        .putString("key_pref_last_share_code", activity.shareDiyCode)
                        .putInt("key_pref_last_share_from", activity.shareFrom)
                        .putInt("key_pref_last_share_way", activity.optionOrder[which])
                        .commit();
                ShareWeixin wxShare = new ShareWeixin(activity);
                // Way 3 switches the helper to timeline mode; way 2 keeps its default.
                if (activity.optionOrder[which] == 3)
                    wxShare.setTimeline();
                wxShare.setContent(activity.shareTitle, activity.shareContent, activity.shareLinkUrl,
                        activity.shareImagePath, activity.shareId, activity.shareType, activity.shareFrom);
                wxShare.share();
            } else {
                // For shareType 2, every way except 4 replaces the content with a description
                // built from the title, choosing the self-made or library text by shareSelfDiy.
                if ((activity.optionOrder[which] != 4) && (2 == activity.shareType)) {
                    activity.shareContent = activity.getString(activity.shareSelfDiy ? R.string.diydesk_self_make_share_content_desc : R.string.diydesk_lib_share_content_desc, activity.shareTitle);
                }
                // When shareFrom is 4 and the way is 0 or 1, the title is prefixed to the content:
                // title T with content C gives TC, and empty content gives just T.
                if ((activity.shareFrom == 4) && ((activity.optionOrder[which] == 0) || (1 == activity.optionOrder[which]))) {
                    if (!TextUtils.isEmpty(activity.shareContent))
                        activity.shareContent = activity.shareTitle + activity.shareContent;
                    else
                        activity.shareContent = activity.shareTitle;
                }
                intent = new Intent(activity, ShareSettingActivity.class);
                intent.putExtra("ShareWay", activity.optionOrder[which]);
                intent.putExtra("ShareTitle", activity.shareTitle);
                intent.putExtra("ShareContent", activity.shareContent);
                intent.putExtra("ShareImagePath", activity.shareImagePath);
                intent.putExtra("ShareLinkUrl", activity.shareLinkUrl);
                intent.putExtra("ShareId", activity.shareId);
                intent.putExtra("ShareType", activity.shareType);
                intent.putExtra("ShareFrom", activity.shareFrom);
                // Only shareType 2 passes the code extra.
                if (activity.shareType == 2) {
                    intent.putExtra("ShareDiyCode", activity.shareDiyCode);
                }
                activity.startActivity(intent);
            }
        } catch (NullPointerException e) {
        }
        // Reached after any branch or after a swallowed NullPointerException; other exceptions
        // skip this call.
        activity.finish();
    }
}
