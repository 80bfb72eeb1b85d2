/*
 * Shows a choice dialog of actions for one DIY unlock button and closes itself once that dialog is
 * cancelled or the activity is paused. onCreate reads the button id, style file, word and picture
 * flag from the launching intent's extras. From these it picks which option labels to offer, then
 * passes the labels, the extras and two listener objects to the dialog helper. The static helpers
 * take the activity as an argument and act on shared state: the lockscreen instance, the global
 * DIY scene and the button store. One of them instead starts the mask editor with the same extras.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.diy.DiyButtonStore;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.app.CustomDialog;

/**
 * Diy解锁界面的解锁按钮样式设置的对话框
 */
public class DiyUnlockButtonDialogActivity extends BaseSettingActivity implements DialogInterface.OnCancelListener {
    CustomDialog progressDialog;
    Bundle extras;
    CustomDialog choiceDialog;
    int buttonId;
    String styleFile; // 解锁样式的文件路径
    String word; // 解锁的文字
    boolean havePic; // 是否包含解锁的图片

    /**
     * The lockscreen instance is dereferenced without a check, so this only works while one
     * exists. It shows the input with this dialog's word, then resets the global DIY scene if one
     * is set.
     */
    static void applyUnlockWord(DiyUnlockButtonDialogActivity activity) {
        LockscreenActivity lockscreen = LockscreenActivity.getInstance();
        String styleFile = activity.styleFile;
        int buttonId = activity.buttonId;
        lockscreen.postInputVisibility(true, activity.word);
        if (GlobalParam.diyScene != null) {
            GlobalParam.diyScene.onReset();
        }
    }

    /**
     * Passes this activity's button id to the global DIY scene's move handler; does nothing when
     * no scene is set.
     */
    static void refreshUnlockButton(DiyUnlockButtonDialogActivity activity) {
        if (GlobalParam.diyScene != null) {
            GlobalParam.diyScene.onMove(activity.buttonId);
        }
    }

    /**
     * Passes on every extra this dialog received, adds mode 1, and starts the mask editor as a new
     * task.
     */
    static void openDiyMask(DiyUnlockButtonDialogActivity activity) {
        Intent intent = new Intent();
        intent.putExtras(activity.extras);
        intent.putExtra("mode", 1);
        intent.setClass(FLockerApp.appContext, DiyMaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Identifies the stored button by the spfile, buttonId and diycode extras. Any exception,
     * including one from a null extras bundle, is printed and swallowed.
     */
    static void resetUnlockButton(DiyUnlockButtonDialogActivity activity) {
        try {
            int lockMode = GlobalParam.lockMode;
            DiyButtonStore.resetButton(activity.extras.getString("spfile"), activity.extras.getInt("buttonId"),
                    activity.extras.getString("diycode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This activity is registered as the choice dialog's cancel listener, so cancelling the dialog
     * ends the activity as well.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }
        // extras stays null when the intent carries none, and the else branch then finishes at
        // once without showing anything.
        if (extras != null) {
            // Missing keys fall back to the Bundle defaults: 0, null and false.
            buttonId = extras.getInt("buttonId");
            styleFile = extras.getString("stylefile");
            word = extras.getString("word");
            havePic = extras.getBoolean("havepic");
            DiyUnlockButtonClickListener showTivityListener = new DiyUnlockButtonClickListener(this);
            DiyUnlockDialogClickListener setActionListener = new DiyUnlockDialogClickListener(this);
            String[] entries1 = new String[] { getString(R.string.picker_getlocalpic), getString(R.string.picker_getnetpic),
                    getString(R.string.picker_editword), getString(R.string.picker_localpic) };
            String[] entries2 = new String[] { getString(R.string.picker_getlocalpic) };
            String[] entries3 = new String[] { getString(R.string.picker_getlocalpic), getString(R.string.picker_editword) };
            String[] entries4 = new String[] { getString(R.string.picker_getlocalpic), getString(R.string.picker_getnetpic),
                    getString(R.string.picker_localpic) };
            String[] entries;

            // Four option sets: no picture and no word gives only the local-picture option; no
            // picture with a word adds word editing; a picture without a word gives local, net and
            // local-picture options; a picture with a word offers all four. For example, havePic
            // true and word "Slide" selects entries1.
            if (!havePic) {
                entries = !TextUtils.isEmpty(word) ? entries3 : entries2;
            } else {
                entries = !TextUtils.isEmpty(word) ? entries1 : entries4;
            }
            choiceDialog = com.telmerex.flocker.settings.function.DialogHelper.createGroupListDialog(this,
                    getString(R.string.picker_choice), entries, null, extras, setActionListener, showTivityListener);
            // Without this, cancelling the dialog would leave an empty activity on screen.
            choiceDialog.setOnCancelListener(this);
        } else {
            finish();
        }
    }

    /**
     * Dismisses any dialog still held so none outlives the activity's window.
     */
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (choiceDialog != null) {
            choiceDialog.dismiss();
            choiceDialog = null;
        }
    }

    /**
     * Finishing on pause means any switch away from this screen closes the dialog for good rather
     * than leaving it to resume.
     */
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
