/*
 * Slide-down panel showing two lines built from string resources, one with the scene name and one
 * with the share code from GlobalParam.diyRms. Tapping anywhere on it opens sharing for that
 * scene. When the stored code type is 0 this goes through FlockerFunction; otherwise
 * LockViewController shows an overlay with the same data packed into an Intent. A tap does not
 * change the panel's state; WidgetPanel dismisses it when a touch lands outside.
 */
package com.brilezo.lock.object.diy.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;

import com.taltenia.text.TextLabel;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class ShareInfoWidget extends AnimatedWidget {
    private float textSize = 18;
    /**
     * Vertical distances of the two lines below the panel top, scaled in layout.
     */
    private float sceneNameOffset = 33;
    private float shareCodeOffset = 72;

    private Paint paint;

    private TextLabel sceneNameText;
    private TextLabel shareCodeText;

    public ShareInfoWidget(final float scale, final ObjectCallback listener) {
        super(130, scale, listener);
    }

    @Override
    protected final void layout() {
        super.layout();
        textSize = getScale() * textSize;
        sceneNameOffset = getScale() * sceneNameOffset;
        shareCodeOffset = getScale() * shareCodeOffset;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(0xFFFFFFFF);
        sceneNameText = new TextLabel();
        // layout reads GlobalParam.diyRms directly, so it has to be set before this widget is laid
        // out.
        sceneNameText.setText(FLockerApp.appContext.getString(R.string.diy_upload_scuess,
                GlobalParam.diyRms.getSceneName()), paint);
        shareCodeText = new TextLabel();
        shareCodeText.setText(FLockerApp.appContext.getString(R.string.diy_upload_share_code_message,
                GlobalParam.diyRms.getShareCode()), paint);
    }

    @Override
    public final void draw(final GL10 gl, final GlCanvas glCanvas) {
        super.draw(gl, glCanvas);
        if (sceneNameText != null) {
            // Both lines sit at half of minScreenSize horizontally and move down with offsetY.
            sceneNameText.draw(gl, glCanvas, GlobalParam.minScreenSize / 2, bounds.top + sceneNameOffset
                    + offsetY, 17);
        }
        if (shareCodeText != null) {
            shareCodeText.draw(gl, glCanvas, GlobalParam.minScreenSize / 2, bounds.top + shareCodeOffset
                    + offsetY, 17);
        }
    }

    @Override
    public final boolean isTouched(TouchTracker touchTracker) {
        boolean isTouched = false;
        if (super.isTouched(touchTracker)) {
            // Acts only on a tap: the tracker must report isDisabled and no drag.
            if (touchTracker.isDisabled() && !touchTracker.isDragging()) {
                SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
                // The code type comes from a static getter while a SceneCodeSettings instance is
                // open, and that instance is closed right after.
                int codeType = SceneCodeSettings.getCodeType();
                sceneCodeSettings.close();
                AccountPrefs accountPrefs = new AccountPrefs(FLockerApp.appContext);
                String userId = accountPrefs.getUserId();
                accountPrefs.flush();
                // isSelf is true only when the stored user id is non-empty and equals the scene's
                // upload user id; with no stored user it is false.
                boolean isSelf = !TextUtils.isEmpty(userId) && userId.equals(GlobalParam.diyRms.getUploadUserId());
                // Code type 0 opens sharing directly; any other value is passed to showOverlay
                // together with the extras.
                if (codeType == 0) {
                    FlockerFunction.openShareDiy(FLockerApp.appContext, GlobalParam.diyRms.getSceneName(),
                            GlobalParam.diyRms.getShareCode(), GlobalParam.diyRms.getThumbPath(),
                            GlobalParam.diyRms.getShareHtml(), isSelf);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("openDiyShare", true);
                    intent.putExtra("sceneName", GlobalParam.diyRms.getSceneName());
                    intent.putExtra("thumbPath", GlobalParam.diyRms.getThumbPath());
                    intent.putExtra("shareHtml", GlobalParam.diyRms.getShareHtml());
                    intent.putExtra("shareCode", GlobalParam.diyRms.getShareCode());
                    intent.putExtra("isSelf", isSelf);
                    LockViewController.getInstance().showOverlay(codeType, intent);
                }
            }
            // Every touch starting inside the panel is claimed, whether or not it was a tap.
            isTouched = true;
        }
        return isTouched;
    }

    @Override
    public final void release() {
        super.release();
        if (sceneNameText != null) {
            sceneNameText.release();
        }
        if (shareCodeText != null) {
            shareCodeText.release();
        }
    }

}
