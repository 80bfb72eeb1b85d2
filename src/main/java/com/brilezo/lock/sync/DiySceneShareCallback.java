/*
 * Handles the answer to a shared DIY scene request and updates the saved rows whose share code is
 * shareCode. When the returned diy code equals the expected one, the full scene is inserted;
 * otherwise only the download, like and comment counts and the time are updated. Failures and
 * exceptions write a time of five hours 59 minutes ago into the same rows. A handled reply also
 * records shareCode as the last requested one in shared preferences.
 */
package com.brilezo.lock.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.diyshare.api.dtd.share.GetDiySceneResult;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;

final class DiySceneShareCallback implements ResultCallback {
    final String diyCode;
    final String shareCode;
    final Context context;

    DiySceneShareCallback(String diyCode, String shareCode, Context context) {
        this.diyCode = diyCode;
        this.shareCode = shareCode;
        this.context = context;
    }

    @Override
    public void onException(Exception ex) {
        ContentValues values = new ContentValues(1);
        // 21600000 ms is six hours and 60000 ms is one minute, so the stored time is now minus 5
        // hours 59 minutes; onFailure writes the same value.
        values.put("time", System.currentTimeMillis() - 21600000L + 60000L);
        FLockerApp.appContext.getContentResolver().update(SceneDiySaveColumns.contentUri, values,
                "share_code=?", new String[]{shareCode});
    }

    @Override
    public void onSuccess(Object result) {
        if (!(result instanceof GetDiySceneResult)) {
            return;
        }
        GetDiySceneResult resultData = (GetDiySceneResult) result;
        if (resultData == null) {
            return;
        }
        if (resultData.getDiyScene() == null) {
            return;
        }
        DiySceneData data = resultData.getDiyScene();
        // A reply without a diy code changes nothing, not even the last requested share code.
        if (TextUtils.isEmpty(data.getDiyCode())) {
            return;
        }
        ContentResolver resolver = FLockerApp.appContext.getContentResolver();
        ContentValues scene = new ContentValues();
        if (data.getDiyCode().equals(diyCode)) {
            SceneLoader.fillDiySceneValues(data, scene);
            // The two extra keys travel with the insert for the provider to read, and they name
            // share_code as the key column.
            scene.put("update_on_insert_failure", true);
            scene.put("update_on_insert_failure_key", "share_code");
            FLockerApp.appContext.getContentResolver().insert(SceneDiySaveColumns.contentUri, scene);
        } else {
            scene.put("down_people", data.getDownloads());
            scene.put("praise", data.getLikes());
            scene.put("comments", data.getComments());
            scene.put("time", System.currentTimeMillis());
            // Matches rows with this share code whose code differs from the returned one.
            resolver.update(SceneDiySaveColumns.contentUri, scene,
                    "share_code=? AND code<>?", new String[]{shareCode, data.getDiyCode()});
        }

        // Written only after one of the two branches has run.
        context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                .putString("key_pref_last_request_diy_share_code", shareCode)
                .commit();
    }

    @Override
    public void onFailure(Object result) {
        ContentValues values = new ContentValues(1);
        values.put("time", System.currentTimeMillis() - 21600000L + 60000L);
        FLockerApp.appContext.getContentResolver().update(SceneDiySaveColumns.contentUri, values,
                "share_code=?", new String[]{shareCode});
    }
}
