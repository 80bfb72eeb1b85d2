/*
 * Handles a channel choice: the tapped button index selects an entry in the activity's
 * channelCodes, which is parsed with a fallback of -1 and stored as the scene channel for
 * GlobalParam.pageCount. A per-page saved flag is then committed, the activity's channel state is
 * refreshed, and the dialog is dismissed. The activity finishes even if any of these steps throws.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.config.GlobalParam;

final class ChannelDialogClickListener implements DialogInterface.OnClickListener {
    final ChannelDialogActivity activity;

    ChannelDialogClickListener(ChannelDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        try {
            SceneDatabase.setSceneChannel(this.activity, GlobalParam.pageCount, PackageUtils.parseInt(this.activity.channelCodes[button], -1));
            FlockerPreferences.getInstance(FLockerApp.appContext).edit().putBoolean("pref_save_scene_channel_" + GlobalParam.pageCount, true).commit();
            ChannelDialogActivity.refreshChannelState(this.activity);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity.finish();
    }
}
