/*
 * Handles the action carried by a notification intent: it reads an action code and scene details
 * from the extras and acts on them. Action 0 posts a progress message when the download stats
 * report state 1 and then clears them; 1 asks whether to install and open a downloaded scene; 2
 * opens the share page for a scene; and 3 only closes.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.brilezo.lock.sync.ProgressDialogController;
import com.brilezo.lock.prefs.DownloadStats;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.function.FlockerFunction;

public class NotificationActionActivity extends Activity implements DialogInterface.OnCancelListener {

    private String sceneCode, sceneName, sceneShareCode, shareThumb, shareHtml;
    private int action = 0;

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without extras there is nothing to act on, so the activity closes at once.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        action = intent.getExtras().getInt("action");
        sceneCode = intent.getExtras().getString("sceneCode");
        sceneName = intent.getExtras().getString("sceneName");
        sceneShareCode = intent.getExtras().getString("sceneShareCode");
        shareHtml = intent.getExtras().getString("shareHtml");
        shareThumb = intent.getExtras().getString("shareThumb");

        switch (action) {
            case 0:
            {
                // With no application context this returns without finishing.
                if (FLockerApp.appContext == null) {
                    return;
                }
                final SceneDatabaseUpdater updater = new SceneDatabaseUpdater(
                        FLockerApp.appContext);
                // If the updater reports exited, the switch breaks and the activity finishes;
                // otherwise the stats are handled and the method returns without calling finish.
                if (!updater.isExited()) {
                    final DownloadStats stats = new DownloadStats(
                            FLockerApp.appContext);
                    if (stats.getState() == 1) {
                        // The message carries code 1001, the value 2000, this activity as its
                        // object and 1 in arg2, and the controller handles it.
                        ProgressDialogController controller = new ProgressDialogController();
                        final Message msg = new Message();
                        msg.what = 1001;
                        msg.arg1 = 2000;
                        msg.obj = this;
                        msg.arg2 = 1;
                        controller.postMessage(msg);
                    }
                    stats.clear();
                    return;
                }
                break;

            }
            // The dialog's click listener gets the scene code and name; returning without finish
            // keeps the activity, and with it the dialog, on screen.
            case 1://导入下载的主题包
                final String name = sceneName;
                final String code = sceneCode;
                DialogHelper.createButtonDialog(this, getString(R.string.title_dialog) + ": " + name, getString(R.string.dlg_msg_download_install_open),
                        getString(R.string.dlg_btn_cancel), getString(R.string.dlg_btn_install_open), null, new NotificationActionClickListener(this, code, name), -1);
                return;
            case 2: {
                // Opens the share page with the application context, then breaks out to finish.
                FlockerFunction.openShareDiy(FLockerApp.appContext, sceneName, sceneShareCode, shareThumb, shareHtml, true);
                break;
            }
            case 3:
                finish();
                return;
            default:
                return;
        }

        finish();
    }


}
