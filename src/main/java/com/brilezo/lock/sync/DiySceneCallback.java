/*
 * Handles the reply to a request for a shared DIY scene identified by a share code. onSuccess
 * saves the returned scene into the DIY-save content provider and remembers the share code in the
 * default shared preferences. onException shows a generic failure toast, and onFailure shows a
 * specific toast for two server status codes. Toasts use the application context rather than the
 * stored one.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.R;
import com.telmerex.diyshare.api.dtd.BaseResult;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.diyshare.api.dtd.share.GetDiySceneResult;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.settings.function.DialogHelper;

final class DiySceneCallback implements ResultCallback {

    final Context context;
    /**
     * Written to prefs only after a scene was returned and its insert was issued.
     */
    final String shareCode;

    DiySceneCallback(Context context, String shareCode) {
        this.context = context;
        this.shareCode = shareCode;
    }

    @Override
    public final void onException(Exception exception) {
        final String text = FLockerApp.appContext.getString(R.string.diy_scene_get_failed);
        DialogHelper.showToast(FLockerApp.appContext, text);
    }

    @Override
    public final void onSuccess(Object result) {
        if (result instanceof GetDiySceneResult) {
            GetDiySceneResult r = (GetDiySceneResult) result;
            // A result without a scene does nothing: it neither stores the scene nor shows a
            // toast.
            if (null != r && r.getDiyScene() != null) {
                DiySceneData scene = r.getDiyScene();
                ContentValues cv = new ContentValues();
                SceneLoader.fillDiySceneValues(scene, cv);
                // These two flags travel with the row to the provider, which decides how to use
                // them; the key flag names the share_code column.
                cv.put("update_on_insert_failure", true);
                cv.put("update_on_insert_failure_key", "share_code");
                FLockerApp.appContext.getContentResolver().insert(SceneDiySaveColumns.contentUri, cv);

                SharedPreferences prefs = context.getSharedPreferences(
                        "default_shared_prefs", Context.MODE_PRIVATE);
                prefs.edit().putString("key_pref_last_request_diy_share_code", shareCode).commit();
            }
        }
    }

    @Override
    public final void onFailure(Object failure) {
        // Failures that are not a BaseResult, and any status code other than the two below,
        // produce no message.
        if (failure instanceof BaseResult) {
            BaseResult r = (BaseResult) failure;
            // known server status codes get their own message
            switch (r.getStatusCode()) {
                case 40103:
                    final String text1 = FLockerApp.appContext.getString(R.string.scene_does_not_exist);
                    DialogHelper.showToast(FLockerApp.appContext, text1);
                    break;

                case 40104:
                    final String text2 = FLockerApp.appContext.getString(R.string.forbidden_scene);
                    DialogHelper.showToast(FLockerApp.appContext, text2);
                    break;
            }
        }
    }

}
