/*
 * Lets the user choose a background picture, adjust it and save it. A pick button opens the system
 * content picker, and the returned image URI is handed to LoadPictureTask; the user can then
 * mirror or rotate it, and touches are forwarded to PictureView. The set button passes the view to
 * SavePictureTask. Both tasks run on the two-thread executor and are held in fields, so at most
 * one load and one save run until hideLoading clears them. The view is sized to the screen, with
 * the status bar height as its crop size.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.device2.StatusBarOverlay;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.widget.PictureView;

/***
 * update the background picture
 */
public class PictureScreenActivity extends BaseActivity implements View.OnClickListener {


    PictureView pictureView;
    Button toggleButton, pickButton;
    LinearLayout controlLayout;
    /**
     * Non-null while a load is running; a new pick result is ignored until hideLoading sets it
     * back to null.
     */
    LoadPictureTask loadTask;
    /**
     * Non-null while a save is running; further taps on the set button do nothing until
     * hideLoading clears it.
     */
    private SavePictureTask saveTask;

    /**
     * Called when a load or save task has ended: drops both tasks, so a later pick or save can
     * start a new one.
     */
    static void hideLoading(PictureScreenActivity activity) {
        activity.loadTask = null;
        activity.saveTask = null;
    }

    int screenHeight, screenWidth;
    /**
     * Status bar height, passed to the picture view as its crop size.
     */
    private int cropSize;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Core.ChoosePic", "Picture onActivityResult code:" + resultCode
                    + ",data is null:" + (data == null));
        }

        // Only the result code is checked, not the request code; any result other than OK, such as
        // a cancelled picker, shows a failure toast and closes the screen.
        switch (resultCode) {
            case RESULT_OK://选中自定义照片
                // OK without data also shows the failure toast but keeps the screen open, while a
                // null URI does nothing at all.
                if (data == null) {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("FL.Core.ChoosePic", "resultCode RESULT_OK");
                    }
                    DialogHelper.showToastResource(this, R.string.set_background_fail);
                } else {
                    Uri uri = data.getData();
                    if (uri != null) {
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("FL.Core.ChoosePic", "getData:" + uri.toString());
                        }
                        // A pick that arrives while a load is still running is dropped.
                        if (loadTask == null) {
                            loadTask = new LoadPictureTask(PictureScreenActivity.this);
                            loadTask.executeOnExecutor(TaskExecutor.DUAL_THREADS_EXECUTOR, uri);
                        }
                    }
                }
                break;
            default:
                DialogHelper.showToastResource(this, R.string.set_background_fail);
                this.finish();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reverse:
                pictureView.toggleMirror();
                // The label follows the mirror state: revert while mirrored, mirror otherwise.
                toggleButton.setText(pictureView.isMirrored() ? R.string.btn_title_revert : R.string.btn_title_mirror);
                break;

            case R.id.btn_rotate:
                // Each tap adds another 90 degrees of rotation.
                pictureView.rotate(90F);
                break;

            case R.id.btn_set:
                // Without external storage a toast is shown and no save task starts.
                if (saveTask == null) {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("FL.Core.ChoosePic",
                                "PictureScreen saveMyBitmap  ");
                    }
                    if (!FlockerUtils.isStorageAvailable()) {
                        DialogHelper.showToastResource(this, R.string.set_error_no_sdcard);
                        break;
                    }
                    saveTask = new SavePictureTask(PictureScreenActivity.this);
                    saveTask.executeOnExecutor(TaskExecutor.DUAL_THREADS_EXECUTOR, pictureView);
                }
                break;

            // Both pick buttons share one branch by falling through.
            case R.id.btn_pick:
                //select a image from gallery as the location image
            case R.id.btn_re_pick:
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.Core.ChoosePic", "PictureScreenActivity Start Choose");
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                try {
                    // If no app can handle the picker intent, startActivityForResult throws and a
                    // toast is shown instead.
                    startActivityForResult(
                            intent,
                            1);
                } catch (Exception e) {
                    DialogHelper.showToastResource(this, R.string.open_gallery_failed);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the layout fails to inflate, the error is logged and the screen closes before any
            // view is looked up.
            setContentView(R.layout.picture_screen);
        } catch (Exception e) {
            FileLogger.error("FL.App", "start PictureScreenActivity failed", e);
            finish();
            return;
        }

        pictureView = (PictureView) findViewById(R.id.picture);
        pictureView.setVisibility(View.VISIBLE);
        // The view starts with no picture until a load delivers one.
        pictureView.setImage((Bitmap) null);

        screenWidth = PackageUtils.getScreenWidth(this);
        screenHeight = PackageUtils.getScreenHeight(this, true);
        cropSize = StatusBarOverlay.getStatusBarHeight(this);
        pictureView.setScreenSize(screenWidth, screenHeight, cropSize);

        controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
        controlLayout.setVisibility(View.GONE);
        pickButton = (Button) findViewById(R.id.btn_re_pick);
        pickButton.setOnClickListener(this);
        toggleButton = (Button) findViewById(R.id.btn_reverse);
        toggleButton.setOnClickListener(this);
        findViewById(R.id.btn_set).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_pick).setOnClickListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
        // Side margins are 10% of the screen width, for example 108 px each on a 1080 px wide
        // screen; the bottom margin comes from a dimension resource, and the re-pick button gets
        // the same margins.
        params.setMargins((int) (screenWidth * 0.1f), 0, (int) (screenWidth * 0.1f), getResources().getDimensionPixelSize(R.dimen.margin_h_reserved));
        controlLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) pickButton.getLayoutParams();
        params2.setMargins((int) (screenWidth * 0.1f), 0, (int) (screenWidth * 0.1f), getResources().getDimensionPixelSize(R.dimen.margin_h_reserved));
        pickButton.setLayoutParams(params2);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Core.ChoosePic", "PictureScreen onDestroy  ");
        }
        if (pictureView != null) {
            // The view is released and the field set to null, so onTouchEvent falls back to
            // default handling afterwards.
            pictureView.release();
            pictureView = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches anywhere on the activity go to the picture view while it is visible, and its
        // return value decides whether the event counts as handled.
        if (pictureView != null && pictureView.getVisibility() == View.VISIBLE) {
            return pictureView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
