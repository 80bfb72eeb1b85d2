/*
 * Settings screen for the lock code, with checkboxes for a number code and a figure code and a
 * MyCodeView that is shown over the list when a code is entered. openNumberCode and openFigureCode
 * show the view with code type 1 or 2 and set codeShown. MyCodeView reports back through onResult,
 * which stores the code, ticks the box for the type used and offers to mail the code.
 * saveCodeImage renders the view into a PNG, and sendMail attaches a file through a chooser. The
 * line-style list is applied to the view both on resume and on change.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.widget.MyCodeView;
import com.telmerex.flocker.settings.widget.StatusListener;
import com.telmerex.lib.widget.MyListPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Flocker中密码的设置界面
 */
public class CodeSettingActivity extends BasePreferenceActivity implements StatusListener {
    /**
     * Set in onCreate and nulled in onDestroy; the open methods and saveCodeImage need it set.
     */
    MyCodeView codeView;
    /**
     * True while codeView was made visible by one of the open methods; the back key and onReset
     * use it to hide the view before leaving.
     */
    boolean codeShown = false;

    /**
     * 显示数字密码
     */
    static void openNumberCode(CodeSettingActivity activity) {
        // The stored code is handed to the view first. With no stored code showNumberCode(false)
        // is called; otherwise the number box is tested before the figure box. If neither is
        // ticked, no show call is made and the view stays visible with nothing requested.
        activity.codeView.setVisibility(View.VISIBLE);
        String code = FlockerUtils.getPrefs(activity).getString("prefs_code_setting", "");
        activity.codeView.setCode(code);
        activity.codeView.setCodeType(1);
        activity.codeShown = true;
        if (TextUtils.isEmpty(code)) {
            activity.codeView.showNumberCode(false);
        } else if (((CheckBoxPreference) activity.findPreference("prefs_numbercode_enabled")).isChecked()) {
            activity.codeView.showNumberCode(true);
        } else if (((CheckBoxPreference) activity.findPreference("prefs_figurecode_enabled")).isChecked()) {
            activity.codeView.showFigureCode(true);
        }
    }

    /**
     * 发送带附件的邮件
     */
    static void sendMail(CodeSettingActivity activity, String[] addresses, String subject, String text,
            String attachmentPath) {
        // A null subject, text or attachment is simply left out. The chooser is started with
        // request code 1, so onActivityResult shows its toast afterwards. If the start fails, a
        // no-mail-client toast is shown instead.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", addresses);
        if (subject != null) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
        }
        if (text != null) {
            intent.putExtra("android.intent.extra.TEXT", text);
        }
        intent.setType("message/rfc822");
        if (attachmentPath != null) {
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(attachmentPath)));
        }
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.title_send_mail)), 1);
        } catch (Exception e) {
            DialogHelper.showToastResource(activity, R.string.tip_no_mail_client);
        }
    }

    /**
     * 显示图形密码
     */
    static void openFigureCode(CodeSettingActivity activity) {
        // Mirrors openNumberCode with type 2, but the figure box is tested first.
        activity.codeView.setVisibility(View.VISIBLE);
        String code = FlockerUtils.getPrefs(activity).getString("prefs_code_setting", "");
        activity.codeView.setCode(code);
        activity.codeView.setCodeType(2);
        activity.codeShown = true;
        if (TextUtils.isEmpty(code)) {
            activity.codeView.showFigureCode(false);
        } else if (((CheckBoxPreference) activity.findPreference("prefs_figurecode_enabled")).isChecked()) {
            activity.codeView.showFigureCode(true);
        } else if (((CheckBoxPreference) activity.findPreference("prefs_numbercode_enabled")).isChecked()) {
            activity.codeView.showNumberCode(true);
        }
    }

    /**
     * 储存生成的密码图片
     */
    final String saveCodeImage() {
        // The view is drawn into a codeSize by codeHeight bitmap, and a codeSize square is cut
        // from its vertical middle: with codeHeight 800 and codeSize 600 the crop starts at row
        // 100. The file goes to code.png in the TempPic dir and its path is returned. Any
        // Throwable gives null, and the stream is closed in finally either way. PNG is lossless,
        // so the quality 80 has no effect.
        String retPath = null;
        Bitmap codeImage;
        FileOutputStream fo = null;
        try {
            Bitmap fullImage = Bitmap.createBitmap(MyCodeView.codeSize, MyCodeView.codeHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(fullImage);
            codeView.draw(canvas);
            codeImage = Bitmap.createBitmap(fullImage, 0, MyCodeView.codeHeight / 2 - MyCodeView.codeSize / 2,
                    MyCodeView.codeSize, MyCodeView.codeSize, null, true);
            fullImage.recycle();
            File imgFile = new File(FlockerUtils.getOrCreateDir("/DockLock_Full/TempPic/"), "code.png");
            retPath = imgFile.getAbsolutePath();
            fo = new FileOutputStream(imgFile);
            codeImage.compress(Bitmap.CompressFormat.PNG, 80, fo);
            fo.flush();

            /**回收图片资源*/
            codeImage.recycle();
            codeImage = null;
        } catch (Throwable e) {
            e.printStackTrace();
            retPath = null;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retPath;
    }

    /**
     * 校验邮件地址格式
     */
    static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            try {
                Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                Matcher matcher = pattern.matcher(email);
                return matcher.matches();
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * Also stores the id in the inherited xmlResId field.
     */
    @Override
    protected final int getXmlResId() {
        return xmlResId = R.xml.settings_code;
    }

    /**
     * which is the code type, 1 for number and 2 for figure, matching setCodeType. The code is
     * saved even when empty. An empty code unticks both boxes, shows a toast and hides the view
     * through onReset.
     */
    @Override
    public final void onResult(int which, String codeText) {
        SharedPreferences pref = FlockerUtils.getPrefs(this);
        pref.edit().putString("prefs_code_setting", codeText).commit();
        if (TextUtils.isEmpty(codeText)) {
            ((CheckBoxPreference) findPreference("prefs_numbercode_enabled")).setChecked(false);
            ((CheckBoxPreference) findPreference("prefs_figurecode_enabled")).setChecked(false);
            DialogHelper.showToastResource(this, R.string.cannot_crate_code);
            onReset();
        } else {
            ((CheckBoxPreference) findPreference("prefs_numbercode_enabled")).setChecked(which == 1);
            ((CheckBoxPreference) findPreference("prefs_figurecode_enabled")).setChecked(which == 2);
            // The stored address may be null; it goes to showCustomDialog together with an
            // EmailInputListener that holds the type and code.
            final String address = getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                    .getString("pref_user_email_address", null);


            DialogHelper.showCustomDialog(this, R.string.dialog_code_sendmail_title, R.string.dialog_code_sendmail_content, R.string.dialog_code_send,
                    R.string.dialog_code_omit, address, new EmailInputListener(this, which, codeText), 30, 0);
        }
    }

    /**
     * Only the line-style list is handled here: its summary follows the chosen entry, and value
     * "1" turns the line display on.
     */
    @Override
    protected final void onSettingChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("prefs_figure_showline_list")) {
            MyListPreference listPreference = (MyListPreference) findPreference("prefs_figure_showline_list");
            listPreference.setSummary(listPreference.getEntry());
            String code_line_style_value = listPreference.getValue();
            codeView.setShowLine(code_line_style_value.equals("1"));
        }
    }

    /**
     * Does nothing unless the view is shown; codeView may already be null after onDestroy.
     */
    @Override
    public final void onReset() {
        if (codeShown) {
            if (codeView != null) {
                codeView.setVisibility(View.INVISIBLE);
            }
            codeShown = false;
        }
    }

    /**
     * Shows the first-setting hint after any returning activity, including the mail chooser,
     * whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DialogHelper.showToastResource(this, R.string.first_setting_des);
    }

    /**
     * The number box gets CodeToggleChangeListener and the figure box CodeModeChangeListener. The
     * status listener is attached so MyCodeView can call onResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_code_setting);
        getListView().setDivider(null);
        getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));

        ((CheckBoxPreference) findPreference("prefs_numbercode_enabled")).setOnPreferenceChangeListener(new CodeToggleChangeListener(this));
        ((CheckBoxPreference) findPreference("prefs_figurecode_enabled")).setOnPreferenceChangeListener(new CodeModeChangeListener(this));
        ((TextView) findViewById(R.id.title)).setText(R.string.title_code_setting);
        findViewById(R.id.back).setOnClickListener(new CodeSettingFinishListener(this));
        codeView = (MyCodeView) findViewById(R.id.mycode_view);
        codeView.setStatusListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeView != null) {
            codeView.release();
            codeView = null;
        }
    }

    /**
     * The back key is always consumed: a shown code view is hidden first, and only a second press
     * finishes the screen.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (codeShown) {
                codeView.setVisibility(View.INVISIBLE);
                codeShown = false;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * onSettingChanged fires only on changes, so the stored line style and its summary are applied
     * here each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyListPreference listPreference = (MyListPreference) findPreference("prefs_figure_showline_list");
        String code_line_style_value = listPreference.getValue();
        codeView.setShowLine(code_line_style_value.equals("1"));
        listPreference.setSummary(listPreference.getEntry());
    }
}
