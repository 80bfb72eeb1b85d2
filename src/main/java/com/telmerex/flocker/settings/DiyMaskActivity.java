/*
 * Lets the user pick a photo from the camera or the gallery and position it under a mask for a DIY
 * scene. The extras give a base image path, mask and clip file names, an optional style file, a
 * zoom and a display zoom; mode 0 opens the camera and mode 1 opens the gallery. A gallery pick is
 * decoded with the mask and clip by LoadMaskBitmapsTask on a two-thread executor, and a camera
 * result is handed to ResolveImageUriTask instead. DiyMaskPictureView then lets the user move the
 * image, and Done runs ApplyMaskRunnable on a new thread. The shared progressDialog and the three
 * bitmaps are released in onDestroy.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.widget.DiyMaskPictureView;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;

import java.io.File;

public class DiyMaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A prefix joined directly to the mask and clip names by string concatenation, for example
     * "/x/" plus "mask.png" gives "/x/mask.png".
     */
    private String imagePath;
    String maskFile;
    String clipFile;
    String pendingPath;
    /**
     * The absolute path of the capture file given to the camera, set by openCamera.
     */
    String cameraFilePath;

    /**
     * True when the stylefile extra is non-empty.
     */
    boolean hasStyle;
    /**
     * For example, stylefile "s" and buttonId 3 give "s_3_temp.pg".
     */
    private String styleTempPath;

    private float zoom;
    private float showZoom;
    float scale;

    Bundle extras;
    CustomDialog progressDialog;

    /**
     * Forgets the loading dialog the user cancelled; LoadMaskBitmapsTask then drops and recycles
     * what it decoded instead of showing it.
     */
    final void cancelComposite() {
        progressDialog = null;
    }
    View loadingView;
    View toolbarView;
    DiyMaskPictureView pictureView;

    public Bitmap maskBitmap;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        imagePath = extras.getString("imagepath");
        maskFile = imagePath + extras.getString("maskfile");
        clipFile = imagePath + extras.getString("clipfile");

        hasStyle = !TextUtils.isEmpty(extras.getString("stylefile"));
        if (hasStyle) {
            styleTempPath = extras.getString("stylefile") + "_"
                    + extras.getInt("buttonId") + "_temp.pg";
        }

        zoom = extras.getInt("zoom");
        showZoom = extras.getFloat("showzoom");
        // The scale is minScreenSize / zoom + showZoom - 1. For example, 720 / 360 + 1.5 - 1 gives
        // 2.5.
        scale = GlobalParam.minScreenSize / zoom;
        scale += showZoom - 1.0f;

        setContentView(R.layout.diy_mask_activity);
        toolbarView = findViewById(R.id.gallery_controller_bottombar);
        loadingView = findViewById(R.id.diy_mask_loading);
        pictureView = (DiyMaskPictureView) findViewById(R.id.diy_picture_view);

        findViewById(R.id.gallery_controller_folder).setOnClickListener(this);
        findViewById(R.id.gallery_controller_gallery).setOnClickListener(this);
        findViewById(R.id.gallery_controller_done).setOnClickListener(this);
        findViewById(R.id.gallery_controller_reverse).setOnClickListener(this);
        findViewById(R.id.gallery_controller_camera).setOnClickListener(this);

        loadingView.setVisibility(View.GONE);

        GlobalParam.initScreenParams(getApplicationContext(), true);

        // Any other mode opens nothing until a toolbar button is pressed.
        final int mode = extras.getInt("mode", 0);
        switch (mode) {
            case 0:
                openCamera();
                break;
            case 1:
                openGallery();
                break;
        }
    }

    private void openCamera() {
        if (FlockerUtils.isStorageAvailable()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture file always has the same name. Deleting it first means a file present
            // after the camera returns comes from this capture.
            File captureFile = FlockerUtils.getOrCreateDir("/DockLock_Full/TempPic/");
            captureFile = new File(captureFile, "capture.jpg");
            cameraFilePath = captureFile.getAbsolutePath();
            if (captureFile.exists()) {
                captureFile.delete();
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            try {
                // Request code 2 marks a camera result. Any other code is treated as a gallery
                // pick in onActivityResult.
                startActivityForResult(cameraIntent, 2);
            } catch (Exception e) {
                DialogHelper.showToastResource(this, R.string.diy_unknown_pic_error);
            }
        } else {
            DialogHelper.showToastResource(this, R.string.diy_sdcard_not_ready);
        }
    }

    private void openGallery() {
        if (FlockerUtils.isStorageAvailable()) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("LEN", "DiyMaskActivity Start Choose");
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                DialogHelper.showToastResource(this, R.string.diy_unknown_pic_error);
            }
        } else {
            DialogHelper.showToastResource(this, R.string.diy_sdcard_not_ready);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancel, shows the load error and leaves the
        // activity open.
        if (resultCode != Activity.RESULT_OK) {
            DialogHelper.showToastResource(this, R.string.diy_load_pic_error);
            return;
        }
        String msg = getString(R.string.diyscene_loading_image);
        progressDialog = DialogHelper.createPromptDialog(this,
                getString(R.string.diyscene_loading), true);
        progressDialog.setOnCancelListener(new MaskCancelListener(this));

        // The gallery branch passes the picked image, mask and clip URIs to the task in that
        // order.
        if (requestCode != 2) {
            Uri selectedImage = data.getData();
            Uri maskUri = Uri.parse(maskFile);
            Uri clipUri = Uri.parse(clipFile);
            new LoadMaskBitmapsTask(this).executeOnExecutor(
                    TaskExecutor.DUAL_THREADS_EXECUTOR, selectedImage, maskUri, clipUri);
        } else {
            // For the camera, storage is checked again and the whole result intent is handed over.
            if (!FlockerUtils.isStorageAvailable()) {
                DialogHelper.showToastResource(this, R.string.diy_sdcard_not_ready);
            } else {
                new ResolveImageUriTask(this).executeOnExecutor(
                        TaskExecutor.DUAL_THREADS_EXECUTOR, data);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // While the picture view is visible, it receives every touch.
      if(pictureView!=null && pictureView.getVisibility() == View.VISIBLE){
            return pictureView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
        }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.gallery_controller_gallery:
                case R.id.gallery_controller_folder:
                    openGallery();
                    break;
                case R.id.gallery_controller_reverse:
                    if (pictureView != null) {
                        final Matrix matrix = pictureView.getCurrentMatrix();
                        // Mirrors horizontally. Scaling x by -1 flips the image around x = 0, and
                        // shifting by the view width brings it back. For example, with width 500,
                        // a point at 100 moves to -100 and then to 400.
                        matrix.postScale(-1.0F, 1.0F);
                        matrix.postTranslate(pictureView.getWidth(), 0.0F);
                        pictureView.setCurrentMatrix(matrix);
                        pictureView.setImageMatrix(matrix);
                    }
                    break;
                case R.id.gallery_controller_done:
                    // Applying the mask needs a valid selection; otherwise a toast explains the
                    // problem.
                    if (pictureView.isSelectionValid()) {
                        if (!FlockerUtils.isStorageAvailable()) {
                            DialogHelper.showToastResource(this, R.string.diy_sdcard_not_ready);
                        } else {
                            String msg = getString(R.string.diyscene_processing);
                            // This dialog cannot be cancelled, unlike the loading dialog.
                            progressDialog = DialogHelper.createPromptDialog(this,
                                    getString(R.string.diyscene_loading), false);
                            new Thread(new ApplyMaskRunnable(this)).start();
                        }
                    } else {
                        DialogHelper.showToastResource(this, R.string.diy_rect_to_large_error);
                    }
                    break;
                case R.id.gallery_controller_camera:
                    openCamera();
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picture view is released first, then the dialog is dismissed and each bitmap is
        // recycled and cleared.
        if (pictureView != null) {
            pictureView.release();
            pictureView = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
    }

}
