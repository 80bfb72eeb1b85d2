/*
 * Draws and drives an OpenGL dialog for editing the current DIY plan in GlobalParam.diyRms:
 * author, scene name, description and labels, plus an upload button and a row of suggested labels.
 * layout() scales every base size by getScale(), builds paints, textures and hit rectangles, and
 * loads the plan's text, so it has to run before draw() or isTouched() can show or hit anything. A
 * tap on a field calls beginEdit(), which records the field in mState and opens the activity's
 * text input with this object as listener. onClick() or onEditorAction() then passes the typed
 * text to applyInput(), which validates it, writes it to the plan and persists it through
 * saveConfig(). Invalid author or scene name input starts a blinking error border that draw()
 * advances one alpha step per frame, while label taps move entries between the selected list and a
 * suggestion history kept in preferences as a comma-joined string.
 */
package com.brilezo.lock.object.diy.widget;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.object.util.TextTruncator;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.diydown.SceneDownloadManager;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.TextWrapper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * @comment DIY作者,创意名称输入对话框
 */
public final class DiyAuthorEditor extends AnimatedWidget implements
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Field chosen by the last beginEdit() call; applyInput() switches on it to decide where the
     * typed text goes.
     */
    private static final byte STATE_EDIT_AUTHOR = 0x0;
    private static final byte STATE_EDIT_SCENE_NAME = 0x1;
    private static final byte STATE_EDIT_DESCRIPTION = 0x2;
    private static final byte STATE_EDIT_LABEL = 0x3;
    
    /**
     * Character limits. The scene name and label limits are also the upper bounds of their
     * regexes, and the description limit is checked only when uploading.
     */
    private static final int TEXT_LENGTH_MAX_SCENE_NAME = 20;
    private static final int TEXT_LENGTH_MAX_LABEL = 12;
    private static final int TEXT_LENGTH_MAX_DESCRIPTION = 50;
    
    private static final String TEXT_COMMA = ",";
    /**
     * One allowed character: an ASCII word character (Java's \w without the Unicode flag), a
     * character in the given Unicode range, one of , . ; : " ' ! - or a space.
     */
    private static final String TEXT_REG_STANDARD_CHAR = "[\\w\\u4e00-\\u9fa5,\\.;\\:\"'!\\- ]";
    /**
     * Whole-string pattern for String.matches: 1 to 20 allowed characters, so "My Scene!" passes
     * while an empty string or one containing '#' fails.
     */
    private static final String TEXT_REG_AVAILABLE_SCENE_NAME = TEXT_REG_STANDARD_CHAR + "{1," + TEXT_LENGTH_MAX_SCENE_NAME + "}";
    /**
     * Same class with the comma removed and a limit of 12; labels are stored comma-joined, so a
     * label such as "a,b" would split into two on reload and is rejected here instead.
     */
    private static final String TEXT_REG_AVAILABLE_LABEL_NAME = TEXT_REG_STANDARD_CHAR.replace(TEXT_COMMA, "") + "{1," + TEXT_LENGTH_MAX_LABEL + "}";
    
    /**
     * Alpha change per frame for the error border; starting from 0 it takes about five frames to
     * reach 1.
     */
    private static final float ALPHA_FACTOR = 0.2f;

    /**
     * Number of direction flips of each blinking border; draw() stops the blink when a count
     * reaches 4, which is two fade-in/fade-out cycles.
     */
    private byte blinkCountAuthor;
    private byte blinkCountSceneName;

    /**
     * Fade direction of each border: true means alpha is decreasing, false that it is increasing.
     */
    private boolean toggleAuthor;
    private boolean toggleSceneName;

    /**
     * Set by validateInput() when a field fails; while both are set only the author border
     * animates, and the scene name border starts once that one ends.
     */
    private boolean animateAuthor;
    private boolean animateSceneName;

    /**
     * Current border alpha; it is not reset between blinks and keeps the value where the last
     * blink stopped.
     */
    private float alphaAuthor;
    private float alphaSceneName;

    private TextLabel tlAuthor; // 作者
    private TextLabel tlSceneName; // 创意名称
    private TextLabel[] tlDescriptions; // 创意描述
    private TextLabel[] tlTips; // 上传提示
    private TextLabel tlButtonUpload; // 上传
    private TextLabel tlEmptyLabelText; // 未添加标签时的文字

    /**
     * Hit and draw rectangles built in layout(): x is absolute, y is bounds.top plus a scaled
     * offset, and draw() adds offsetY on top of that.
     */
    private RectF rectAuthor;
    private RectF rectSceneName;
    private RectF rectButtonUpload;
    private RectF rectDescription;
    private RectF rectLabel;
    private RectF rectCloseImg;

    /**
     * tPaint (translucent white) draws hints and the empty-label placeholder; tPaintLabel (white)
     * draws entered text, buttons and selected labels; tPaintTips (gray) the tips; tPaintSelected
     * (green) draws suggestions not yet chosen, tPaintSuggested (gray) chosen ones.
     */
    private Paint tPaint;
    private Paint tPaintLabel;
    private Paint tPaintTips;
    private Paint tPaintSelected;
    private Paint tPaintSuggested;

    /**
     * True from beginEdit() until the input is applied or hidden; while set, touches are
     * swallowed, a key closes the input and draw() dims the screen.
     */
    private boolean editing = false;

    private NinePatchTexture greenButtonImg;
    private NinePatchTexture grayButtonImg;
    private NinePatchTexture mErrorImg;
    private Sprite mCloseImg;

    /**
     * Makes draw() show the placeholder text instead of the selected labels; set from the plan in
     * loadPlanLabels() and recomputed by saveLabels().
     */
    private boolean mLabelEmpty;

    /**
     * Labels attached to the plan and drawn inside rectLabel; the touch paths add to it only while
     * fewer than three are present.
     */
    private List<TextItem> labelsSelected = new ArrayList<TextItem>();
    /**
     * Label history drawn below the label box, loaded from and saved to the "pref_diy_label"
     * preference; entries that are also selected stay in the list but are hidden.
     */
    private List<TextItem> labelsSuggested = new ArrayList<TextItem>();

    /**
     * Close icon scale, recomputed each frame so the icon's drawn width equals mCloseSize.
     */
    private float scale;

    private byte mState = STATE_EDIT_AUTHOR;

    /**
     * Base sizes in unscaled units; layout() multiplies each in place, so with a scale of 1.5
     * mAuthorPadTop goes from 161 to 241.5. tPaint and tPaintLabel both start at 18, so text
     * truncated with one fits when drawn with the other.
     */
    private float mTitleTextSize = 18;
    private float mLableTextSize = 18;
    private float mTipTextSize = 15;// 文字的大小
    private float mTextWrapWidth = 319 + 20;
    private float mClosePadLeft = 426;
    private float mClosePadTop = 27;
    private float mCloseSize = 27;
    private float mCloseHeight = 28;

    private float mAuthorPadLeft = 33 + 20;
    private float mAuthorPadTop = 161;
    private float mAuthorWidth = 393 - 20;
    private float mAuthorHeight = 53;
    private float mAuthorTextPadLeft = 17;

    private float mSceneNamePadLeft = 33 + 20;
    private float mSceneNamePadTop = 247;
    private float mSceneNameHeight = 53;
    private float mSceneNameWidth = 393 - 20;
    private float mSceneNameTextPadLeft = 17;

    private float mDescriptionPadLeft = 33 + 20;
    private float mDescriptionPadTop = 333;
    private float mDescriptionHeight = 153;
    private float mDescriptionWidth = 393 - 20;
    private float mDescriptionTextWidth = 319 + 20;
    /** 上传提示的宽度 */
    private float mTipTextWrapWidth = 394 - 20;

    private float mSmallSize = 18;// 描述文字上面的间距
    private float mLineSpacing = 10;// 描述文字上下的间距
    private float mTipsLineMargin = 10;// 文字上下的间距
    private float mDescriptionTextPadLeft = 17;// 描述文字左侧的间距

    private float mLabelPadLeft = 33 + 20;
    private float mLabelPadTop = 499;
    private float mLabelHeight = 53;
    private float mLabelWidth = 393 - 20;
    private float mLabelItemPadLeft = 17;// 创意标签文字左侧的间距
    private float mLabelItemPadTop = 18;// 创意标签上面的间距

    private float mSuggestedPadLeft = 33 + 20;
    private float mSuggestedPadTop = 565;
    private float mSuggestedSpacing = 20;// 建议标签左右间距

    private float mButtonUploadWidth = 393 - 20;
    private float mButtonUploadHeight = 53;
    private float mButtonUploadPadTop = 657;
    private float mButtonUploadPadLeft = 33 + 20;
    private float mTipsPadLeft = 33 + 20;
    private float mTipsPadTop = 765;

    public DiyAuthorEditor(float targetY, ObjectCallback callback) {
        super(854.0F, targetY, callback);
    }

    /**
     * Moves alpha one ALPHA_FACTOR down while fading out and up while fading in: (true, 0.6) gives
     * 0.4 and (false, 0.6) gives 0.8.
     */
    private static float offsetByEdge(final boolean animationStart,
            float alpha) {
        return animationStart ? alpha - ALPHA_FACTOR : alpha + ALPHA_FACTOR;
    }

    /**
     * Treats an empty value and the two placeholder strings (the none-plan name and the default
     * author) as unset, so the hint text shows and the emptiness check rejects the placeholder.
     */
    private static String emptyToNull(final String value) {
        return TextUtils.isEmpty(value) ? null :
            value.equals(FLockerApp.appContext.getString(R.string.plan_none_name)) ? null :
                value.equals(FLockerApp.appContext.getString(R.string.diy_author_default)) ? null :
                value;
    }

    /**
     * Joins label texts with commas, e.g. ["cat", "dog"] becomes "cat,dog"; a null or empty list
     * gives null rather than "", which saveLabels() reads as no labels.
     */
    private static String joinLabels(List<TextItem> labels) {
        String result = "";
        if (labels != null && labels.size() != 0) {
            int index = 0;
            for (TextItem item : labels) {
                if (item != null) {
                    result += (index == 0 ? "" : TEXT_COMMA) + item.text;
                }
                ++index;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Opens the activity's input prefilled with text and registers this object for both the IME
     * action and the action button, so the next onClick() or onEditorAction() applies to the field
     * given by mode.
     */
    private void beginEdit(String text, byte mode) {
        mState = mode;
        LockscreenActivity.getInstance().postInputVisibilityText(true, text);
        LockscreenActivity.getInstance().setEditorActionListener(this);
        LockscreenActivity.getInstance().setActionClickListener(this);
        editing = true;
    }

    /**
     * Syncs the suggestion entries whose text equals label: selecting switches them to the gray
     * paint and hides them, deselecting restores the green paint and shows them again. label must
     * not be null.
     */
    private void refreshLabel(String label, boolean selected) {
        if (labelsSuggested != null) {
            for (TextItem item : labelsSuggested) {
                if (item != null && label.equals(item.text)) {
                    item.setText(label, selected ? tPaintSuggested : tPaintSelected);
                    item.setHidden(selected ? true : false);
                }
            }
        }
    }

    /**
     * Shows the hint text when {@code text} is empty.
     */
    private void updateTextTexture(String text, boolean updateAuthor,
            Paint paint) {
        boolean useHint = false;
        if (TextUtils.isEmpty(text)) {
            useHint = true;
            text = FLockerApp.appContext.getString(updateAuthor ?
                    R.string.diy_author : R.string.diy_sceneName);
        }
        // Shortens the text to fit mTextWrapWidth with the given paint, so long names are cut
        // rather than wrapped onto a second line.
        text = TextTruncator.truncate(text, paint, mTextWrapWidth);
        TextLabel texture = updateAuthor ? tlAuthor : tlSceneName;
        // The old texture is released before the replacement is built, since every call allocates
        // a new TextLabel.
        if (texture != null) {
            texture.release();
        }
        texture = new TextLabel();
        texture.setText(text, useHint ? tPaint : tPaintLabel);
        if (updateAuthor) {
            tlAuthor = texture;
        } else {
            tlSceneName = texture;
        }
    }

    /**
     * Lays items out in one row from offsetX, each followed by mSuggestedSpacing, with no
     * wrapping; isTouched() walks the same widths and spacing to hit-test, so both have to change
     * together.
     */
    private void drawLabels(List<TextItem> labels, GL10 gl, GlCanvas canvas,
            float offsetX, float offsetY) {
        if (labels != null) {
            for (TextItem item : labels) {
                if (item != null) {
                    item.draw(gl, canvas, offsetX, offsetY);
                    offsetX += item.getWidth() + mSuggestedSpacing;
                }
            }
        }
    }

    /**
     * Returns true and shows a toast when input is longer than maxLength; empty or null input
     * passes, so emptiness is checked elsewhere. With the 50-character description limit, 51
     * characters fail and 50 pass.
     */
    private static boolean checkMaxLength(String titleText, String input, int maxLength) {
        if (TextUtils.isEmpty(input) || input.length() <= maxLength) {
            return false;
        } else {
            DialogHelper.showToast(FLockerApp.appContext,
                    titleText + FLockerApp.appContext.getString(R.string.diy_error_max_count, maxLength));
            return true;
        }
    }

    /**
     * Returns true and shows a toast when input is empty or the whole string does not match regex;
     * the toast names the field and the range 1 to maxLength.
     */
    private static boolean checkPattern(String input, String title, int maxLength, String regex) {
        if (TextUtils.isEmpty(input) || !input.matches(regex)) {
            DialogHelper.showToast(FLockerApp.appContext,
                    FLockerApp.appContext.getString(R.string.diy_error_use_words, title, 1, maxLength));
            return true;
        }
        return false;
    }
    
    /**
     * The loop runs once and looks only at inputs[0]; when it is empty, a toast naming the author
     * or the scene name (by isAuthor) is shown and true is returned.
     */
    private static boolean checkNotEmpty(boolean isAuthor, String ...inputs) {
        boolean empty = false;
        String input;
        for (int index = 0; index <= 0; ++index) {
            input = inputs[0];
            if (TextUtils.isEmpty(input)) {
                empty = true;
            }
        }
        if (empty) {
            final String message = FLockerApp.appContext.getString(
                    isAuthor ? R.string.diy_error_author_empty : R.string.diy_error_scene_name_empty);
            DialogHelper.showToast(FLockerApp.appContext, message);
        }
        return empty;
    }
    
    /**
     * Wraps text to wrapWidth and builds one TextLabel per line, releasing the old array first; if
     * the wrapper returns null, the old labels come back untouched and nothing is released.
     */
    private static TextLabel[] buildTextLines(String text, float wrapWidth, Paint paint, TextLabel[] originLabels) {
        String[] lines = TextWrapper.wrap(text, wrapWidth, paint);
        TextLabel[] newLabels = originLabels;
        if (lines != null) {
            if (originLabels != null) {
                for (TextLabel texture : originLabels) {
                    if (texture != null) {
                        texture.release();
                    }
                }
            }
            newLabels = new TextLabel[lines.length];
            for (int index = 0; index < newLabels.length; ++index) {
                newLabels[index] = new TextLabel();
                newLabels[index].setText(lines[index], paint);
            }
        }
        return newLabels;
    }
    
    /**
     * Rebuilds the description lines, using the hint text and the translucent hint paint when the
     * description is empty.
     */
    private void updateHintText(String text) {
        boolean useHint = false;
        if (TextUtils.isEmpty(text)) {
            useHint = true;
            text = FLockerApp.appContext.getString(R.string.diy_hint_description);
        }
        tlDescriptions = buildTextLines(text, mDescriptionTextWidth,
                useHint ? tPaint : tPaintLabel, tlDescriptions);
    }

    /**
     * Returns true when the input is invalid and starts the error border blinking.
     */
    private boolean validateInput(final String input, boolean isAuthor) {
        // Authors are only checked for emptiness; scene names go through emptiness, length and
        // pattern checks joined by ||, so only the first failing check shows its toast. Any
        // failure resets that field's blink count and starts its border blinking.
        boolean animate = false;
        if (isAuthor) {
            animateAuthor = checkNotEmpty(isAuthor, emptyToNull(input));
            if (animateAuthor) {
                blinkCountAuthor = 0;
            }
            animate = animateAuthor;
        } else if (checkNotEmpty(isAuthor, emptyToNull(input))
                || checkMaxLength(FLockerApp.appContext.getString(R.string.diy_sceneName), input,
                        TEXT_LENGTH_MAX_SCENE_NAME)
                || checkPattern(input, FLockerApp.appContext.getString(R.string.diy_sceneName),
                        TEXT_LENGTH_MAX_SCENE_NAME, TEXT_REG_AVAILABLE_SCENE_NAME)) {
            animateSceneName = true;
            blinkCountSceneName = 0;
            animate = true;
        }
        return animate;
    }

    private void applyInput(final String input) {
        // Without a current plan nothing is written and nothing is saved.
        if (GlobalParam.diyRms == null) {
            return;
        }
        // tPaint is null before layout() and after release(); the input is then dropped, but
        // saveConfig() still runs.
        if (tPaint != null) {
            switch (mState) {
                case STATE_EDIT_AUTHOR:
                    // An empty author is ignored rather than rejected; a non-empty one is also
                    // saved as the user name that layout() uses to prefill plans without an
                    // author.
                    if (!TextUtils.isEmpty(input)) {
                        GlobalParam.diyRms.setAuthor(input);
                        FlockerPreferences.saveUserName(FLockerApp.appContext, input);
                        updateTextTexture(input, true, tPaint);
                    }
                break;
                case STATE_EDIT_SCENE_NAME:
                    // Invalid names leave the stored name and its texture unchanged and blink the
                    // border instead.
                    if (!validateInput(input, false)) {
                        GlobalParam.diyRms.setSceneName(input);
                        updateTextTexture(input, false, tPaint);
                    }
                break;
                case STATE_EDIT_DESCRIPTION:
                    // Descriptions are stored without validation; their length is checked only
                    // when uploading.
                    GlobalParam.diyRms.setDescription(input);
                    updateHintText(input);
                break;
                case STATE_EDIT_LABEL:
                    final String errorTitle = FLockerApp.appContext.getString(R.string.plan_none_name_lable);
                    // The three-label limit was checked in isTouched() before this edit began, so
                    // only the pattern is checked here.
                    if (!checkPattern(input, errorTitle, TEXT_LENGTH_MAX_LABEL, TEXT_REG_AVAILABLE_LABEL_NAME)) {
                        labelsSelected.add(new TextItem(this, input, tPaintLabel));
                        int suggestedSize = labelsSuggested.size();
                        // Keeps the history bounded: at six or more entries the oldest is removed
                        // and released before the new one is appended, so a six-entry history
                        // stays at six.
                        if (suggestedSize >= 6) {
                            TextItem head = labelsSuggested.get(0);
                            labelsSuggested.remove(0);
                            head.release();
                        }
                        TextItem textItem = new TextItem(this, input, tPaintSuggested);
                        // The new label is already selected, so its suggestion entry starts
                        // hidden.
                        textItem.setHidden(true);
                        labelsSuggested.add(textItem);
                        saveLabels();

                        SceneDatabaseUpdater sceneDatabaseUpdater = new SceneDatabaseUpdater(FLockerApp.appContext);
                        String joined = joinLabels(labelsSuggested);
                        // commit() writes the joined history synchronously, so loadSavedLabels()
                        // reads it back on the next layout().
                        FlockerPreferences.getInstance(FLockerApp.appContext).edit()
                                .putString("pref_diy_label", joined).commit();
                        sceneDatabaseUpdater.flush();
                    }

                break;
                default:
                break;
            }
        }

        // Runs after every applied input, valid or not, persisting the plan and replacing
        // GlobalParam.diyRms.
        saveConfig();
    }

    /**
     * Fills labelsSelected from the plan's comma-joined label string; an empty string only sets
     * mLabelEmpty.
     */
    private void loadPlanLabels() {
        String labelText = GlobalParam.diyRms == null ? null : GlobalParam.diyRms.getLabel();
        if (TextUtils.isEmpty(labelText)) {
            mLabelEmpty = true;
        } else {
            // Splitting on commas is why typed labels are checked against a comma-free pattern.
            String[] labels = labelText.split(TEXT_COMMA);
            if (labels != null && labels.length != 0) {
                for (String label : labels) {
                    TextItem item = new TextItem(this, label, tPaintLabel);
                    labelsSelected.add(item);
                }
            }
        }
    }

    /**
     * Builds the suggestion list from the saved history; entries already in labelsSelected switch
     * to the gray paint and are hidden, so loadPlanLabels() has to run first.
     */
    private void loadSavedLabels() {
        SceneDatabaseUpdater sceneDatabaseUpdater = new SceneDatabaseUpdater(FLockerApp.appContext);
        // The string resource is used only when the preference has never been written.
        String str = FlockerPreferences.getInstance(FLockerApp.appContext).getString(
                "pref_diy_label", FLockerApp.appContext.getString(R.string.diy_suggested_lable));
        sceneDatabaseUpdater.flush();

        String[] labels = str.split(TEXT_COMMA);
        if (labels != null && labels.length != 0) {
            for (String label : labels) {
                TextItem item = new TextItem(this, label, tPaintSelected);
                boolean selected = false;
                if (labelsSelected != null && labelsSelected.size() != 0) {
                    for (TextItem textItem : labelsSelected) {
                        if (label.equals(textItem.text)) {
                            selected = true;
                            break;
                        }
                    }
                }
                
                if (selected) {
                    item.setText(label, tPaintSuggested);
                    item.setHidden(true);
                }
                labelsSuggested.add(item);
            }
        }
    }

    /**
     * Permits adding only while fewer than three labels are selected, otherwise shows a toast with
     * the limit.
     */
    private boolean canAddLabel() {
        boolean permitted = false;
        if (labelsSelected.size() >= 3) {
            DialogHelper.showToast(
                    FLockerApp.appContext, FLockerApp.appContext.getString(R.string.diy_label_max_count, 3));
        } else {
            permitted = true;
        }
        return permitted;
    }
    
    /**
     * Writes the selected labels to the plan and saves it; null from joinLabels() marks the label
     * box empty. GlobalParam.diyRms must be non-null here.
     */
    private void saveLabels() {
        String strLabel = joinLabels(labelsSelected);
        mLabelEmpty = TextUtils.isEmpty(strLabel);
        GlobalParam.diyRms.setLabel(strLabel);
        saveConfig();
        if (AppFeatures.DEBUG_LOG) {
            FileLogger.info("FL.MEleDiyAuthor", "saveLabel = " + strLabel);
        }
    }

    /**
     * Closes the input and unregisters both listeners, so later IME actions and button clicks no
     * longer reach this object.
     */
    private void hideEditor() {
        LockscreenActivity.getInstance().postInputVisibilityText(false, "");
        LockscreenActivity.getInstance().setEditorActionListener(null);
        LockscreenActivity.getInstance().setActionClickListener(null);
        editing = false;
    }

    /**
     * Stores the plan through the DAO, then replaces GlobalParam.diyRms with the object
     * saveCurDiyPlan() returns, so a reference taken before this call may no longer be the one the
     * field holds.
     */
    private static void saveConfig() {
        Log.d("tester", "saveConfig");
        DiySceneDao.updateScene(FLockerApp.appContext, GlobalParam.diyRms);
        GlobalParam.diyRms = ScapeDiyController.saveCurDiyPlan(GlobalParam.diyRms);
    }


    /**
     * Scales the geometry, creates paints and textures, builds the rectangles and loads the plan's
     * text and labels. The sizes are multiplied in place, so a second call would scale them again.
     */
    @Override
    protected final void layout() {
        super.layout();
        
        final float globalScale = getScale();

        /** 字体大小 */
        mTitleTextSize *= globalScale;
        mLableTextSize *= globalScale;
        mTipTextSize *= globalScale;
        mTextWrapWidth *= globalScale;
        mClosePadLeft *= globalScale;
        mClosePadTop *= globalScale;
        mCloseSize *= globalScale;
        mCloseHeight *= globalScale;
        mAuthorPadLeft *= globalScale;
        mAuthorPadTop *= globalScale;
        mAuthorWidth *= globalScale;
        mAuthorHeight *= globalScale;
        mAuthorTextPadLeft *= globalScale;
        mSceneNamePadLeft *= globalScale;
        mSceneNamePadTop *= globalScale;
        mSceneNameWidth *= globalScale;
        mSceneNameHeight *= globalScale;
        mSceneNameTextPadLeft *= globalScale;
        mDescriptionPadLeft *= globalScale;
        mDescriptionPadTop *= globalScale;
        mDescriptionWidth *= globalScale;
        mDescriptionHeight *= globalScale;
        mTipsPadLeft *= globalScale;
        mTipsPadTop *= globalScale;
        mTipsLineMargin *= globalScale;
        mTipTextWrapWidth *= globalScale;
        mSmallSize *= globalScale;
        mDescriptionTextPadLeft *= globalScale;

        mDescriptionTextWidth *= globalScale;
        mLineSpacing *= globalScale;
        mLabelPadLeft *= globalScale;
        mLabelPadTop *= globalScale;
        mLabelWidth *= globalScale;
        mLabelHeight *= globalScale;
        mLabelItemPadLeft *= globalScale;
        mLabelItemPadTop *= globalScale;
        mSuggestedSpacing *= globalScale;
        mSuggestedPadTop *= globalScale;
        mSuggestedPadLeft *= globalScale;
        mButtonUploadWidth *= globalScale;
        mButtonUploadHeight *= globalScale;
        mButtonUploadPadLeft *= globalScale;
        mButtonUploadPadTop *= globalScale;

        // Paints are created before any text texture, since updateTextTexture(), updateHintText()
        // and the label loaders render with them.
        tPaint = new Paint();
        tPaint.setTextSize(mTitleTextSize);
        tPaint.setAntiAlias(true);
        tPaint.setColor(0x30FFFFFF);

        tPaintLabel = new Paint();
        tPaintLabel.setTextSize(mLableTextSize);
        tPaintLabel.setAntiAlias(true);
        tPaintLabel.setColor(0xFFFFFFFF);

        tPaintTips = new Paint();
        tPaintTips.setTextSize(mTipTextSize);
        tPaintTips.setAntiAlias(true);
        tPaintTips.setColor(0xFF636460);

        tPaintSelected = new Paint();
        tPaintSelected.setTextSize(mLableTextSize);
        tPaintSelected.setAntiAlias(true);
        tPaintSelected.setColor(0xFF00FF00);

        tPaintSuggested = new Paint();
        tPaintSuggested.setTextSize(mLableTextSize);
        tPaintSuggested.setAntiAlias(true);
        tPaintSuggested.setColor(0xFF888888);

        greenButtonImg = TextureLoader.loadNinePatch(
                "diy_upload_button_green", R.drawable.diy_upload_button_green);
        grayButtonImg = TextureLoader.loadNinePatch(
                "diy_upload_button_gray", R.drawable.diy_upload_button_gray);
        mErrorImg = TextureLoader.loadNinePatch(
                "diy_upload_author_error", R.drawable.diy_upload_author_error);
        mCloseImg = TextureLoader.loadTexture("IMAGES/diy_upload_author_cancel.png");

        // Rectangles use the already scaled sizes, with their tops measured from bounds.top.
        rectAuthor = new RectF(mAuthorPadLeft, bounds.top + mAuthorPadTop,
                mAuthorPadLeft + mAuthorWidth, bounds.top + mAuthorPadTop + mAuthorHeight);
        rectSceneName = new RectF(mSceneNamePadLeft, bounds.top + mSceneNamePadTop,
                mSceneNamePadLeft + mSceneNameWidth, bounds.top + mSceneNamePadTop + mSceneNameHeight);
        rectCloseImg = new RectF(mClosePadLeft, bounds.top + mClosePadTop,
                mClosePadLeft + mCloseSize, bounds.top + mClosePadTop + mCloseHeight);
        tlEmptyLabelText = new TextLabel();
        tlEmptyLabelText.setText(
                FLockerApp.appContext.getString(R.string.plan_none_author_lable), tPaint);
        
        String author = "";
        String sceneName = "";
        String description = "";
        if (GlobalParam.diyRms != null) {
            author = GlobalParam.diyRms.getAuthor();
            sceneName = emptyToNull(GlobalParam.diyRms.getSceneName());
            // A plan without a description gets a random one and is saved at once, so the stored
            // plan matches what is shown.
            if (TextUtils.isEmpty(GlobalParam.diyRms.getDescription())) {
                GlobalParam.diyRms.setDescription(FlockerUtils.getRandomArrayString(FLockerApp.appContext));
                saveConfig();
            }
            description = GlobalParam.diyRms.getDescription();
        }
        
        final String userName = FlockerPreferences.getUserName();
        // When the plan has no author but a user name was saved, the name is copied into the plan
        // in memory only; it is not saved here.
        if (!TextUtils.isEmpty(userName) && TextUtils.isEmpty(author)) {
            if (GlobalParam.diyRms != null) {
                GlobalParam.diyRms.setAuthor(userName);
            }
            author = userName;
        }
        updateTextTexture(author, true, tPaint);
        updateTextTexture(sceneName, false, tPaint);

        tlButtonUpload = new TextLabel();
        tlButtonUpload.setText(FLockerApp.appContext.getString(R.string.diy_author_save),
                tPaintLabel);
        rectButtonUpload = new RectF(mButtonUploadPadLeft, bounds.top + mButtonUploadPadTop,
                mButtonUploadPadLeft + mButtonUploadWidth, bounds.top + mButtonUploadPadTop + mButtonUploadHeight);

        rectDescription = new RectF(mDescriptionPadLeft, bounds.top + mDescriptionPadTop,
                mDescriptionPadLeft + mDescriptionWidth, bounds.top + mDescriptionPadTop + mDescriptionHeight);
        rectLabel = new RectF(mLabelPadLeft, bounds.top + mLabelPadTop,
                mLabelPadLeft + mLabelWidth, bounds.top + mLabelPadTop + mLabelHeight);
        updateHintText(description);
        // Selected labels load before the suggestions so that matching suggestions can be hidden.
        loadPlanLabels();
        loadSavedLabels();

        tlTips = buildTextLines(FLockerApp.appContext.getString(R.string.diy_upload_hints),
                mTipTextWrapWidth, tPaintTips, tlTips);
    }

    /**
     * Renders the dialog each frame: close icon, fields, upload button, description lines, label
     * box, suggestions and tips, then advances and draws the blinking error border and the editing
     * dim. Most elements are skipped while their rectangle or texture is null.
     */
    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        super.draw(gl, canvas);

        if (mCloseImg != null && rectCloseImg != null) {
            // Scale is target size over texture width; a 54-pixel-wide icon with mCloseSize 27 is
            // drawn at 0.5 on both axes.
            scale = mCloseSize / mCloseImg.getWidth();
            canvas.drawTextureScaled(gl, mCloseImg, rectCloseImg.left, rectCloseImg.top + offsetY, scale, scale);
        }

        if (rectAuthor != null && tlAuthor != null && grayButtonImg != null) {
            canvas.drawTexture(gl, grayButtonImg, rectAuthor.left, rectAuthor.top + offsetY,
                    rectAuthor.width(), rectAuthor.height());
            tlAuthor.draw(gl, canvas, rectAuthor.left + mAuthorTextPadLeft,
                            rectAuthor.centerY() + offsetY, 6);
        }

        if (rectSceneName != null && tlSceneName != null && grayButtonImg != null) {
            canvas.drawTexture(gl, grayButtonImg, rectSceneName.left, rectSceneName.top + offsetY,
                            rectSceneName.width(), rectSceneName.height());
            tlSceneName.draw(gl, canvas, rectSceneName.left + mSceneNameTextPadLeft,
                        rectSceneName.centerY() + offsetY, 6);
        }

        if (rectButtonUpload != null && tlButtonUpload != null && greenButtonImg!=null) {
            canvas.drawTexture(gl, greenButtonImg, rectButtonUpload.left, rectButtonUpload.top + offsetY, rectButtonUpload.width(), rectButtonUpload.height());
            tlButtonUpload.draw(gl, canvas, rectButtonUpload.centerX(), rectButtonUpload.centerY() + offsetY, 3);
        }

        if (rectDescription != null && grayButtonImg != null) {
            canvas.drawTexture(gl, grayButtonImg, rectDescription.left, rectDescription.top + offsetY,
                    rectDescription.width(), rectDescription.height());
            if (tlDescriptions != null) {
                int index = 0;
                for (TextLabel textLabel : tlDescriptions) {
                    if (textLabel != null) {
                        textLabel.draw(gl, canvas, rectDescription.left + mDescriptionTextPadLeft,
                                rectDescription.top + mSmallSize + offsetY + index * (tlDescriptions[0].getHeight() + mLineSpacing));
                        ++index;
                    }
                }
            }
        }

        if (rectLabel != null && grayButtonImg != null) {
            canvas.drawTexture(gl, grayButtonImg, rectLabel.left, rectLabel.top + offsetY,
                    rectLabel.width(), rectLabel.height());
            if (mLabelEmpty) {
                if (tlEmptyLabelText != null) {
                    tlEmptyLabelText.draw(gl, canvas,
                            rectLabel.left + mLabelItemPadLeft, rectLabel.top + offsetY + mLabelItemPadTop);
                }
            } else {
                // Selected labels start at the box's padded corner; the placeholder replaces them
                // when mLabelEmpty is set.
                drawLabels(labelsSelected, gl, canvas, rectLabel.left + mLabelItemPadLeft, rectLabel.top + mLabelItemPadTop + offsetY);
            }
        }
        // The suggestion row starts at an absolute x and a y measured from bounds.top, matching
        // the walk in isTouched().
        drawLabels(labelsSuggested, gl, canvas, mSuggestedPadLeft, bounds.top + mSuggestedPadTop + offsetY);

        if (tlTips != null) {
            int index = 0;
            for (TextLabel textLabel : tlTips) {
                if (textLabel != null) {
                    textLabel.draw(gl, canvas,
                            mTipsPadLeft, bounds.top + mTipsPadTop + offsetY + index * (tlTips[0].getHeight() + mTipsLineMargin));
                    ++index;
                }
            }
        }

        // borders
        if (animateAuthor || animateSceneName) {
            // Only one border blinks at a time, with the author's first while both flags are set.
            final boolean toggle = animateAuthor ? toggleAuthor : toggleSceneName;
            
            if (animateAuthor) {
                // Alpha is stepped first, then drawn, then the direction flips if the step reached
                // 0 or 1.
                alphaAuthor = offsetByEdge(toggleAuthor, alphaAuthor);
            } else {
                alphaSceneName = offsetByEdge(toggleSceneName, alphaSceneName);
            }
            float alpha = animateAuthor ? alphaAuthor : alphaSceneName;
            final RectF rect = animateAuthor ? rectAuthor : rectSceneName;
            float x = rect.left;
            float y = rect.top + offsetY;
            float width = rect.width();
            float height = rect.height();
            if (mErrorImg != null) {
                canvas.drawTexture(gl, mErrorImg, x, y, width, height, alpha);
            }

            boolean newToggle = toggle;
            // Fading out flips at alpha <= 0, fading in flips at alpha >= 1.
            if (toggle) {
                if (alpha <= 0.0f) {
                    newToggle = toggle ? false : true;
                }
            } else if (alpha >= 1.0f) {
                newToggle = toggle ? false : true;
            }
            if (animateAuthor) {
                toggleAuthor = newToggle;
            } else {
                toggleSceneName = newToggle;
            }
            // Each flip counts; the fourth flip ends the blink and clears its counter, after which
            // a pending scene name blink takes over.
            if (toggle != newToggle) {
                byte max;
                
                if (animateAuthor) {
                    max = (byte) (1 + blinkCountAuthor);
                    blinkCountAuthor = max;
                } else {
                    max = (byte) (1 + blinkCountSceneName);
                    blinkCountSceneName = max;
                }
                if (max >= 4) {
                    if (animateAuthor) {
                        blinkCountAuthor = 0;
                        animateAuthor = false;
                    } else {
                        blinkCountSceneName = 0;
                        animateSceneName = false;
                    }
                }
            }
        }

        if (editing) {
            // Dims the scene with translucent black while the input is open.
            canvas.fillRect(gl, 0.0f, GlobalParam.minScreenSize, 0.0f, GlobalParam.usableHeight, 0x40000000);
        }
    }

    /**
     * While editing, any key closes the input without applying the text and is consumed.
     */
    @Override
    public final boolean onKey(int keyCode, KeyEvent event) {
        boolean consumed;
        if (editing) {
            hideEditor();
            consumed = true;
        } else {
            consumed = super.onKey(keyCode, event);
        }
        return consumed;
    }

    /**
     * Handles taps. While editing, every touch is consumed so nothing underneath reacts;
     * otherwise, when the base class reports a touch and a plan exists, areas are tested in order:
     * close, author, scene name, description, label box, upload, then the suggestion row, and the
     * touch is reported as consumed.
     */
    @Override
    public final boolean isTouched(TouchTracker touch) {
        boolean consumed;
        if (editing) {
            consumed = true;
        } else {
            
            boolean touched = super.isTouched(touch);
            if (touched && GlobalParam.diyRms != null) {
                // The base result is replaced by touch.isDisabled(), and areas are tested only
                // when that is true and the pointer is no longer pressed.
                touched = touch.isDisabled();
                if (touched && !touch.isPressed()) {
                    float x;
                    float y;
                    if (isTouchedIn(touch, rectCloseImg)) {
                        dismiss();
                    } else if (isTouchedIn(touch, rectAuthor)) {
                        beginEdit(GlobalParam.diyRms.getAuthor(), STATE_EDIT_AUTHOR);
                    } else if (isTouchedIn(touch, rectSceneName)) {
                        // Placeholder scene names open the input empty instead of showing the
                        // placeholder text.
                        beginEdit(emptyToNull(GlobalParam.diyRms.getSceneName()), STATE_EDIT_SCENE_NAME);
                    } else if (isTouchedIn(touch, rectDescription)) {
                        beginEdit(GlobalParam.diyRms.getDescription(), STATE_EDIT_DESCRIPTION);
                    } else if (isTouchedIn(touch, rectLabel)) {
                        // A tap on a selected label removes it and shows its suggestion again; x
                        // advances exactly as in drawLabels() to match the drawn positions.
                        if (labelsSelected != null && labelsSelected.size() != 0) {
                            x = rectLabel.left + mLabelItemPadLeft;
                            y = rectLabel.top + mLabelItemPadTop + offsetY;
                            for (TextItem textItem : labelsSelected) {
                                if (textItem.isTouched(touch, x, y, getScale())) {
                                    refreshLabel(textItem.text, false);
                                    labelsSelected.remove(textItem);
                                    textItem.release();
                                    saveLabels();
                                    consumed = true;
                                    // Returns right after removing, since continuing the for-each
                                    // over the modified list could throw
                                    // ConcurrentModificationException.
                                    return consumed;
                                }
                                x += textItem.getWidth() + mSuggestedSpacing;
                            }
                        }
                        // A tap elsewhere in the box opens an empty input for a new label, unless
                        // three are already selected.
                        if (canAddLabel()) {
                            beginEdit("", STATE_EDIT_LABEL);
                        }
                    } else if (isTouchedIn(touch, rectButtonUpload)) {
                        // Checks stop at the first failure: author empty, scene name invalid, then
                        // description longer than 50 characters; a failure in either of the first
                        // two also starts its border blinking.
                        if (!validateInput(GlobalParam.diyRms.getAuthor(), true)
                                && !validateInput(GlobalParam.diyRms.getSceneName(), false)
                                && !checkMaxLength(FLockerApp.appContext.getString(R.string.diy_description),
                                        GlobalParam.diyRms.getDescription(), TEXT_LENGTH_MAX_DESCRIPTION)) {
                            // Upload needs network and available storage; each missing one only
                            // shows a toast.
                            if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
                                setState((byte) 3);
                                if (FlockerUtils.isStorageAvailable()) {
                                    sendEvent((byte) 2);
                                    SceneDownloadManager.startDownload(GlobalParam.diyRms);
                                } else {
                                    DialogHelper.showToast(
                                            FLockerApp.appContext, FLockerApp.appContext.getString(R.string.diy_error_external_storage_unavailable));
                                }
                                
                            } else {
                                DialogHelper.showToast(
                                        FLockerApp.appContext, FLockerApp.appContext.getString(R.string.network_unavailable));
                            }
                            
                        }
                    } else if (labelsSuggested != null && labelsSuggested.size() != 0) {
                        // Reached only when no rectangle was hit; walks the suggestion row with
                        // the same x steps as drawLabels().
                        x = mSuggestedPadLeft;
                        y = bounds.top + mSuggestedPadTop + offsetY;
                        for (TextItem textItem : labelsSuggested) {
                            if (textItem != null) {
                                if (textItem.isTouched(touch, x, y, getScale())) {
                                    if (canAddLabel()) {
                                        // Hides the matching suggestion and adds a separate copy
                                        // in the white label paint to the selected list; returning
                                        // ends the walk at the first hit.
                                        refreshLabel(textItem.text, true);
                                        TextItem item = new TextItem(this, textItem.text, tPaintLabel);
                                        labelsSelected.add(item);
                                        saveLabels();
                                        consumed = true;
                                        return consumed;
                                    }
                                }
                                x += textItem.getWidth() + mSuggestedSpacing;
                            }
                        }
                    }
                }
                
                consumed = true;
            } else {
                consumed = false;
            }
        }
        
        return consumed;
    }

    /**
     * Besides the base reset, closes any open input so its listeners are unregistered.
     */
    @Override
    public final void reset() {
        super.reset();
        
        hideEditor();
    }

    /**
     * Closes the input and frees every texture, paint, rectangle and label list; the label lists
     * become null rather than empty, so layout() alone cannot refill them.
     */
    @Override
    public final void release() {
        super.release();
        hideEditor();
        tPaint = null;
        tPaintTips = null;
        tPaintLabel = null;
        rectAuthor = null;
        rectSceneName = null;
        rectButtonUpload = null;
        rectDescription = null;
        rectLabel = null;
        rectCloseImg = null;
        tPaintSelected = null;
        tPaintSuggested = null;

        if (tlAuthor != null) {
            tlAuthor.release();
            tlAuthor = null;
        }

        if (tlSceneName != null) {
            tlSceneName.release();
            tlSceneName = null;
        }

        if (tlButtonUpload != null) {
            tlButtonUpload.release();
            tlButtonUpload = null;
        }

        if (tlButtonUpload != null) {
            tlButtonUpload.release();
            tlButtonUpload = null;
        }

        if (tlDescriptions != null) {
            for (TextLabel textLabel : tlDescriptions) {
                if (textLabel != null) {
                    textLabel.release();
                }
            }
            tlDescriptions = null;
        }

        if (tlTips != null) {
            for (TextLabel textLabel : tlTips) {
                if (textLabel != null) {
                    textLabel.release();
                }
            }
            tlTips = null;
        }

        if (greenButtonImg != null) {
            greenButtonImg.recycle();
            greenButtonImg = null;
        }

        if (grayButtonImg != null) {
            grayButtonImg.recycle();
            grayButtonImg = null;
        }

        if (tlEmptyLabelText != null) {
            tlEmptyLabelText.release();
            tlEmptyLabelText = null;
        }

        if (labelsSelected != null) {
            for (TextItem textItem : labelsSelected) {
                if (textItem != null) {
                    textItem.release();
                }
            }
            labelsSelected = null;
        }

        if (labelsSuggested != null) {
            for (TextItem textItem : labelsSuggested) {
                if (textItem != null) {
                    textItem.release();
                }
            }
            labelsSuggested = null;
        }

        if (mCloseImg != null) {
            mCloseImg.recycle();
            mCloseImg = null;
        }

        if (mErrorImg != null) {
            mErrorImg.recycle();
            mErrorImg = null;
        }
    }

    /**
     * Action-button path: applies the activity's current input text to the field in mState, then
     * hides the input. Unlike hideEditor(), it leaves both listeners registered; on an exception
     * the trace is printed and editing keeps its value.
     */
    @Override
    public final void onClick(View v) {
        try {
            applyInput(LockscreenActivity.getInstance().getPasswordText());
            LockscreenActivity.getInstance().postInputVisibilityText(false, "");
            editing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the text on Send or Done and returns true to consume the action; other actions
     * return false. The input is hidden before applyInput(), the reverse of the order in
     * onClick().
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean hd = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE:
                try {
                    LockscreenActivity.getInstance().postInputVisibilityText(false, "");
                    // Concatenating with "" turns the CharSequence from the view into a String for
                    // applyInput().
                    applyInput(v.getText() + "");
                    editing = false;
                    hd = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;
            default:
            break;
        }
        return hd;
    }
}
