/*
 * Lets the user edit the text of one share and send it through the service selected by the
 * ShareWay extra. setupView reads the share extras, titles the screen, previews the image and
 * creates a ShareBase subclass for ways 0, 1, 4 and 5. The action button passes the edited content
 * to that task and calls share(). The task reports back through the ShareListener callbacks, which
 * show toasts, record successful shares and close the screen. The TextWatcher methods keep the
 * clear button's visibility and its character-count label in step with the input.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.share.ShareBase;
import com.telmerex.flocker.settings.share.ShareListener;
import com.telmerex.flocker.settings.share.ShareQQ;
import com.telmerex.flocker.settings.share.ShareQzone;
import com.telmerex.flocker.settings.share.ShareSina;
import com.telmerex.flocker.settings.share.ShareTencentWeibo;
import com.telmerex.lib.app.BaseActivity;
import com.telmerex.lib.log.FileLogger;

public class ShareSettingActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, ShareListener {

    private EditText contentInput;
    private TextView clearButton;
    private ImageView removeImageButton;

    private ImageView imagePreview;
    private Bitmap previewBitmap;

    private String shareTitle;
    private String shareContent;
    private String shareImagePath;
    private String shareLinkUrl;
    private int shareType;
    private long shareId;
    private String shareDiyCode;
    private int shareFrom;

    /**
     * Indexed by ShareWay, so that extra must be 0 to 5. The order differs from the option order
     * in ShareDialogActivity.
     */
    private int[] titleResIds = {R.string.share_sina, R.string.share_tencent,
            R.string.share_weixin_friend, R.string.share_weixin_friend_circle, R.string.share_qq, R.string.share_qzone};

    /**
     * Stays null for ways 2 and 3, and in that case the action button does nothing.
     */
    private ShareBase shareTask;
    private int shareWay;

    @Override
    protected int getLayoutResource() {
        return R.layout.setting_share;
    }

    @Override
    protected void setupView() {
        super.setupView();

        contentInput = (EditText) findViewById(R.id.content_input);
        contentInput.addTextChangedListener(this);

        clearButton = (TextView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);
        removeImageButton = (ImageView) findViewById(R.id.remove_image_button);
        removeImageButton.setOnClickListener(this);

        imagePreview = (ImageView) findViewById(R.id.image_preview);

        mActionOne.setVisibility(View.VISIBLE);
        ((TextView) mActionOne).setText(R.string.forward_diy_button_text);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            shareWay = extras.getInt("ShareWay");
            shareTitle = extras.getString("ShareTitle");
            shareContent = extras.getString("ShareContent");
            shareImagePath = extras.getString("ShareImagePath");
            shareLinkUrl = extras.getString("ShareLinkUrl");
            shareType = extras.getInt("ShareType");
            shareId = extras.getLong("ShareId");
            // Defaults to 0 when the extra is missing.
            shareFrom = extras.getInt("ShareFrom", 0);
            // The DIY code is read only for type 2; otherwise it stays null and is reported as
            // null on success.
            if (shareType == 2) {
                shareDiyCode = extras.getString("ShareDiyCode");
            }
        }

        // The title is the share-content prefix followed by the service name, so way 1 appends the
        // share_tencent string.
        mTitleView.setText(getString(R.string.setting_share_content) + getString(titleResIds[shareWay]));
        if (!TextUtils.isEmpty(shareImagePath)) {
            // The preview and its remove button appear only when the file decodes. A decode
            // failure leaves both hidden, and the image is then dropped when sharing.
            previewBitmap = android.graphics.BitmapFactory.decodeFile(shareImagePath);
            if (null != previewBitmap && !previewBitmap.isRecycled()) {
                imagePreview.setImageBitmap(previewBitmap);
                imagePreview.setVisibility(View.VISIBLE);
                removeImageButton.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(shareContent)) {
            // The supplied content is only a hint, so the input starts empty and onActionOneClick
            // falls back to shareContent.
            contentInput.setHint(shareContent);
        }

        switch (shareWay) {
            case 0:
                shareTask = new ShareSina(this);
                break;

            case 1:
                shareTask = new ShareTencentWeibo(this);
                break;

            case 4:
                shareTask = new ShareQQ(this);
                break;

            case 5:
                shareTask = new ShareQzone(this);
                break;
        }
    }

    @Override
    protected void onActionOneClick() {
        String content = contentInput.getText().toString();
        // Empty input means the user kept the suggested text, so the original content is sent.
        if (TextUtils.isEmpty(content)) {
            content = shareContent;
        }
        if (null != shareTask) {
            // A hidden preview means the image was removed or never decoded, so the share is sent
            // without an image.
            if (imagePreview.getVisibility() != View.VISIBLE) {
                shareImagePath = null;
            }
            shareTask.setListener(this);
            shareTask.setContent(shareTitle, content, shareLinkUrl, shareImagePath, shareId, shareType, shareFrom);
            shareTask.share();
            // The toast is shown and the screen closed only when the task reports itself available
            // after share(); otherwise the screen stays open.
            if (shareTask.isAvailable()) {
                DialogHelper.showToastResource(ShareSettingActivity.this, R.string.sharing);
                finish();
            }
        }
    }

    @Override
    protected void onViewClick(int id, View v) {
        try {
            switch (id) {
                case R.id.clear_button:
                    clearButton.setVisibility(View.GONE);
                    // Setting null text fires the TextWatcher, which hides the button again and
                    // resets its count.
                    contentInput.setText(null);
                    break;

                case R.id.remove_image_button:
                    removeImageButton.setVisibility(View.GONE);
                    imagePreview.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the decoded preview bitmap once the screen is destroyed.
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
    }

    @Override
    public final void onAuthorized() {
        DialogHelper.showToastResource(ShareSettingActivity.this,
                R.string.share_authorized);
    }

    @Override
    public final void onAuthError(String error) {
        DialogHelper.showToast(ShareSettingActivity.this, getString(R.string.share_auth_error) + error);
    }

    @Override
    public final void onShareSuccess() {
        // Records the share with its id, DIY code, service index and entry point before closing.
        StatisticsReporter.countShareSuccess(shareId, shareDiyCode, shareWay, shareFrom);
        DialogHelper.showToastResource(ShareSettingActivity.this,
                R.string.share_success);
        finish();
    }

    @Override
    public final void onShareError(String error) {
        if (AppFeatures.debugLog) {
            FileLogger.error("Flocker.Share", getString(R.string.share_error) + ":" + error);
        }
        DialogHelper.showToast(ShareSettingActivity.this, getString(R.string.share_error) + error);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Reads the whole field rather than the changed span, so the button is shown whenever
            // any text is present.
            String content = contentInput.getText().toString();
            if (TextUtils.isEmpty(content)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length plus a space on the clear button, so 12 characters display "12
        // ".
        clearButton.setText(s.length() + " ");
    }
}
