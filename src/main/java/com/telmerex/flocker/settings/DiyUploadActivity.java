/*
 * Screen that edits a DIY scene's author, name, description and up to three labels, then starts
 * the scene's upload. onCreate loads the plan named by the intent and fills the fields and label
 * views. The OK button validates every field and saves the plan; when online, it uploads with the
 * stored user id, or first requests one. Tappable label views are marked selected through
 * labelSelected, selectLabels and resetLabels, while removeLabel edits the comma separated label
 * string. Editor actions move focus down the fields or close the keyboard.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.brilezo.lock.service.PlanService;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.common.CommonUtils;
import com.telmerex.flocker.common.ServerClient;
import com.telmerex.flocker.common.UserIdCallback;
import com.telmerex.flocker.settings.diy.DiyPlanStore;
import com.telmerex.flocker.settings.diydown.SceneDownloadManager;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.net.NetworkUtils;
import com.telmerex.lib.util.RandomUtils;

/**
 * Upload diy scene screen
 * 
 */
@SuppressWarnings({ "deprecation", "unused" })
public class DiyUploadActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

    // Code of the plan being edited, taken from the "key_edit_diy_code" intent extra and used to
    // load diyPlan.
    private String editDiyCode;

    private DiyRmsBean diyPlan;

    private EditText authorEdit, sceneNameEdit, descriptionEdit;

    // Passed to ServerClient.requestUserId when no user id is stored yet.
    private UserIdCallback userIdCallback = new DiyUserIdCallback(this);

    // Allowed text for author, scene name and description: word characters, the CJK range in the
    // pattern, space and the listed punctuation. The * also matches empty text, so emptiness is
    // checked separately.
    private static final String DIY_EDIT_AREA = "[\\w\\u4e00-\\u9fa5,\\.;\\:\"'!\\- ]*";

    // Label text may hold only word characters, that CJK range and commas, so a space inside a
    // label is rejected.
    private static final String DIY_LABEL_AREA = "[\\w\\u4e00-\\u9fa5,]*";

    EditText labelEdit;

    LinearLayout labelLayout;

    // Set by selectLabels to the number of parts in the label string, whether or not a view
    // matches each part.
    int selectedLabelCount;

    // Holds one flag per child of labelLayout, in the same order; sized in onCreate.
    boolean[] labelSelected;

    // True while a user id request started from onClick is pending; further OK taps then only show
    // a wait toast.
    boolean fetchingUserId;

    // Removes one entry from a comma separated label string, given its already split parts
    static String removeLabel(String label, String[] labels, String target) {
        // offset tracks where labels[i] starts inside label. For "a,bb,c" and target "bb", offset
        // reaches 2 at i = 1, giving "a" plus ",c" = "a,c"; target "a" gives "bb,c" and target "c"
        // gives "a,bb".
        int length = labels.length;
        int offset = 0;
        for (int i = 0; i < length; i++) {
            int len = labels[i].length();
            if (target.equals(labels[i])) {
                if (i != 0) {
                    // A match after the first part also drops the comma just before it, at offset
                    // - 1.
                    return label.substring(0, offset - 1) + label.substring(offset + len, label.length());
                }
                if (length != 1) {
                    return label.substring(len + 1);
                }
                // A single matching label, like no match at all, yields an empty string.
                break;
            }
            offset += (i == length - 1 ? 0 : 1) + len;
        }
        return "";
    }

    // Does nothing when no editor is given, as when onDestroy finds no focused field.
    private void hideKeyboard(TextView editor) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editor != null) {
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    private static void moveFocus(TextView fromView, TextView toView) {
        fromView.clearFocus();
        toView.requestFocus();
    }

    // Full-width commas count as separators. Each part marks the first label view with exactly the
    // same text; earlier selections are not cleared here, which is why resetLabels clears them
    // first.
    private void selectLabels(String label) {
        if (!TextUtils.isEmpty(label)) {
            String[] labels = label.replace("，", ",").split(",");
            selectedLabelCount = labels.length;
            for (String str : labels) {
                int count = labelLayout.getChildCount();
                for (int i = 0; i < count; ++i) {
                    TextView tv = (TextView) labelLayout.getChildAt(i);
                    if (str.equals(tv.getText().toString())) {
                        labelSelected[i] = true;
                        tv.setBackgroundResource(R.drawable.upload_textview_label_select);
                        break;
                    }
                }
            }
        }
    }

    // Returns true on error, not on success. Empty text gets the null tip and text outside
    // DIY_EDIT_AREA gets the upload error, each set on the field itself.
    private boolean validateInput(EditText editText, CharSequence string) {
        boolean isError = false;
        if (TextUtils.isEmpty(string)) {
            editText.setError(getString(R.string.diy_null_tip));
            isError = true;
        } else {
            if (!string.toString().matches(DIY_EDIT_AREA)) {
                editText.setError(getString(R.string.diy_upload_error));
                isError = true;
            }
        }
        return isError;
    }

    // Always returns false after clearing the pending flag.
    static boolean clearFetchingUserId(DiyUploadActivity activity) {
        activity.fetchingUserId = false;
        return false;
    }

    // Clears every selected label view, then selects the ones named in the given label string
    static void resetLabels(DiyUploadActivity activity, String label) {
        int count = activity.labelLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (activity.labelSelected[i]) {
                activity.labelSelected[i] = false;
                ((TextView) activity.labelLayout.getChildAt(i)).setBackgroundResource(R.drawable.upload_textview_label);
            }
        }
        activity.selectLabels(label);
    }

    // Needs a non-empty userId and privilege 0. Status 3 stops at the limit. Status 1 shows the
    // uploading toast and, having no break, also stops the running upload as status 2 does.
    final void upload(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            if (diyPlan.getPrivilege() == 0) {
                switch (DiyPlanStore.getUploadStatus(diyPlan)) {
                    case 1:
                        DialogHelper.showToastResource(this, R.string.diy_uploading);
                    case 2:
                        SceneDownloadManager.completeDownload(diyPlan.getCode(), diyPlan.getSceneName());
                        break;
                    case 3:
                        DialogHelper.showToastResource(this, R.string.diy_upload_max);
                        return;
                    default:
                        break;
                }
                // Every status except 3 reaches this point, so a new upload of diyPlan is started
                // after statuses 1, 2 or any other value.
                SceneDownloadManager.startDownload(diyPlan);

                DialogHelper.showToastResource(this, R.string.diy_begin_upload);
                try {
                    // A submit failure is only printed; the screen still closes.
                    PlanService.submitPlan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else {
                DialogHelper.showToastResource(this, R.string.diy_not_upload);
            }
        } else {
            DialogHelper.showToastResource(this, R.string.user_id_temp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_title_back:
                finish();
                break;
            case R.id.activity_title_ok:
                // Despite its name, isEmpty holds validateInput's error result, and each later
                // check runs only while no error has been found.
                boolean isEmpty = validateInput(authorEdit, authorEdit.getText().toString());
                if (!isEmpty) {
                    isEmpty = validateInput(sceneNameEdit, sceneNameEdit.getText().toString());
                }
                if (!isEmpty) {
                    // The description may be left empty: it is validated only when it has text.
                    isEmpty = !TextUtils.isEmpty(descriptionEdit.getText().toString())
                            && validateInput(descriptionEdit, descriptionEdit.getText().toString());
                }

                if (!isEmpty) {
                    String label = labelEdit.getText().toString();
                    boolean labelOk = true;
                    if (!TextUtils.isEmpty(label)) {
                        // Full-width commas become separators and surrounding spaces are dropped
                        // before the checks.
                        label = label.replace("，", ",").trim();
                        String[] labels = label.split(",");
                        // split drops trailing empty parts, so "a," would otherwise pass as one
                        // label; the trailing comma is caught here instead.
                        if (label.endsWith(",")) {
                            labelEdit.setError(getString(R.string.diy_label_error));
                            labelOk = false;
                        } else {
                            if (!label.matches(DIY_LABEL_AREA)) {
                                labelEdit.setError(getString(R.string.diy_upload_error));
                                labelOk = false;
                            } else if (labels.length > 3) {
                                labelEdit.setError(getString(R.string.diy_upload_label_show_max, 3));
                                labelOk = false;
                            } else {
                                for (String str : labels) {
                                    // Catches empty inner or leading parts, as in "a,,b" or ",a".
                                    if (TextUtils.isEmpty(str)) {
                                        labelEdit.setError(getString(R.string.diy_label_value_error));
                                        labelOk = false;
                                        break;
                                    } else if (str.matches("[0-9]+")) {
                                        labelEdit.setError(getString(R.string.diy_label_value_number_error));
                                        labelOk = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (labelOk) {
                        // save upload information
                        diyPlan.setAuthor(authorEdit.getText().toString());
                        diyPlan.setSceneName(sceneNameEdit.getText().toString());
                        diyPlan.setDescription(descriptionEdit.getText().toString());
                        // The saved label is the trimmed text with full-width commas replaced, the
                        // same form that was checked.
                        label = labelEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(label)) {
                            label = label.replace("，", ",");
                        }
                        diyPlan.setLabel(label);
                        // The author is remembered and the plan saved before any network check, so
                        // edits are kept even when the upload cannot start.
                        CommonUtils.saveAuthor(this, diyPlan.getAuthor());
                        ScapeDiyController.saveCurDiyPlan(diyPlan, false, false);
                        // notify upload server
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            if (fetchingUserId) {
                                DialogHelper.showToast(this, "获取userId中，请稍后...");
                                // break leaves the switch, so a tap during a pending request does
                                // nothing more.
                                break;
                            }
                            String userId = CommonUtils.getUserId();
                            if (TextUtils.isEmpty(userId)) {
                                // Without a stored user id the upload waits for userIdCallback,
                                // and the flag blocks repeated requests in the meantime.
                                fetchingUserId = true;
                                ServerClient.requestUserId(this, userIdCallback);
                            } else {
                                upload(userId);
                            }
                        } else {
                            DialogHelper.showToastResource(this, R.string.notconn);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brilezo_upload_edit_layout);
        Intent intent = getIntent();
        editDiyCode = intent.getStringExtra("key_edit_diy_code");
        // Any exception while loading the plan or setting up the views is printed, and the screen
        // closes.
        try {
            diyPlan = ScapeDiyController.readExternalDiyPlan(editDiyCode);
            TextView title = (TextView) findViewById(R.id.activity_title_description);
            title.setVisibility(View.VISIBLE);
            ImageView okForward = (ImageView) findViewById(R.id.activity_title_ok);
            okForward.setVisibility(View.VISIBLE);
            okForward.setOnClickListener(this);
            findViewById(R.id.activity_title_back).setOnClickListener(this);

            String author = diyPlan.getAuthor();
            String defaultAuthor = CommonUtils.getDefaultAuthor();
            // A stored default author is used only when the plan has no author, and it is written
            // into the plan as well.
            if (!TextUtils.isEmpty(defaultAuthor)) {
                if (TextUtils.isEmpty(author)) {
                    author = defaultAuthor;
                    diyPlan.setAuthor(author);
                }
            }

            authorEdit = (EditText) findViewById(R.id.author_name);
            authorEdit.setText(author);
            authorEdit.setOnEditorActionListener(this);
            sceneNameEdit = (EditText) findViewById(R.id.diy_scene_name);
            sceneNameEdit.setText(diyPlan.getSceneName());
            sceneNameEdit.setOnEditorActionListener(this);
            descriptionEdit = (EditText) findViewById(R.id.description_tip);

            String description = diyPlan.getDescription();
            // An empty description is replaced by a random entry from the default description
            // array. Unlike the author, it reaches the plan only when OK is pressed.
            if (TextUtils.isEmpty(description)) {
                String[] def = getResources().getStringArray(R.array.brilezo_ui_diy_share_description);
                description = def[RandomUtils.nextInt(def.length)];

            }

            descriptionEdit.setText(description);
            descriptionEdit.setOnEditorActionListener(this);
            // set label
            String label = diyPlan.getLabel();
            labelEdit = (EditText) findViewById(R.id.upload_label);
            labelEdit.setText(label);
            labelEdit.setOnEditorActionListener(this);
            labelEdit.addTextChangedListener(new LabelTextWatcher(this));
            labelLayout = (LinearLayout) findViewById(R.id.upload_label_layout);
            int count = labelLayout.getChildCount();
            // Sized to the children, so each index i given to UploadLabelClickListener names both
            // a view and its flag.
            labelSelected = new boolean[count];
            for (int i = 0; i < count; ++i) {
                TextView tv = (TextView) labelLayout.getChildAt(i);
                tv.setOnClickListener(new UploadLabelClickListener(this, i));
            }
            if (!TextUtils.isEmpty(label)) {
                selectLabels(label);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // If onCreate ended early, the fields may be null; the catch absorbs that so
        // super.onDestroy still runs.
        try {
            EditText focusedText = null;
            if (authorEdit.isFocused()) {
                focusedText = authorEdit;
            } else if (sceneNameEdit.isFocused()) {
                focusedText = sceneNameEdit;
            } else if (descriptionEdit.isFocused()) {
                focusedText = descriptionEdit;
            } else if (labelEdit.isFocused()) {
                focusedText = labelEdit;
            }
            hideKeyboard(focusedText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // NEXT moves focus from author to scene name and from scene name to description. From any
    // other field it falls through and returns false.
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT: {
                switch (v.getId()) {
                    case R.id.author_name:
                        moveFocus(v, sceneNameEdit);
                        return true;
                    case R.id.diy_scene_name:
                        moveFocus(v, descriptionEdit);
                        return true;
                }
                break;
            }

            // Done, none and unspecified actions all drop focus, hide the keyboard and consume the
            // event.
            case EditorInfo.IME_ACTION_NONE:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_UNSPECIFIED: {
                v.clearFocus();
                hideKeyboard(v);
                return true;
            }
        }
        return false;
    }
}
