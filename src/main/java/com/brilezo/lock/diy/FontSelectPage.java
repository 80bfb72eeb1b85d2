/*
 * Lets the user type the text of a DIY lock-screen text item and stores it in LockSettings and the
 * engine's diyTexture. The constructor lays out a horizontal row of selectable entries from a
 * string-array resource, and the row scrolls when there are enough entries. Editing starts through
 * editItem, or through onResume when the mode is 1, which it sets for scene type 6. It sets
 * editing, shows the activity's text input and dims the page. The typed text comes back through
 * onEditorAction or onClick, which both call saveText, hide the input and switch the engine to
 * widget 1 through isBlocking. selectedIndex is shared by all these paths, and -1 in it means no
 * item exists yet, so saving then creates one.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class FontSelectPage extends BaseScene implements
        View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * One preference key per entry, paired with the string at the same index in the constructor.
     */
    private static final String[] fontKeys = {"word_font", "word_style", "word_holo"};
    /**
     * Item being edited or selected; -1 means none, and saveText then asks diyTexture to create a
     * new item.
     */
    private int selectedIndex;
    /**
     * True while the text input is shown; while it is set, draw dims the page and handleEvent
     * swallows touches.
     */
    private boolean editing = false;
    /**
     * Set from getIndexValue4 of the edited item: true only when that value is 1.
     */
    private boolean bold = false;
    /**
     * 1 while editing text, 2 after selectItem or for scene type 12; onResume opens the editor
     * only when it is 1.
     */
    private byte mode = 0;

    /**
     * Passes (byte) 2 to BaseScene together with the engine and scene type, then builds one
     * SelectableItem per resource string, with white text and a green paint for the selected
     * state.
     */
    public FontSelectPage(LockScene engine, byte type) {
        super(engine, type, (byte) 2);

        String[] strings = FLockerApp.appContext.getResources().getStringArray(
                R.array.font_list_simple);

        Paint textPaint = createPaint(0xffffffff, 16);
        Paint selectedPaint = createPaint(0xff40a621, 16);
        final int keyColor = -1;

        int itemCount = strings.length;
        float keySize;
        // With more than four entries each cell is minScreenSize/4.5 wide and the overflow
        // scrolls; e.g. 6 entries at 720 give cells of 160 and a top bound of 960 - 720 = 240.
        // Otherwise the entries share the width, so 3 entries at 720 are 240 each with scrolling
        // off.
        if (itemCount > 4) {
            keySize = GlobalParam.minScreenSize / 4.5f;
            scroller.setTopBound(itemCount * keySize - GlobalParam.minScreenSize, true);
        } else {
            keySize = GlobalParam.minScreenSize / itemCount;
            scroller.setTopBound(0, false);
        }

        // The touch bounds and the cells share one band, itemHeight tall and ending at margin; the
        // touch bounds span x from 0 to keyInset.
        final float touchTop = margin - itemHeight;
        final float touchBottom = margin;
        final float touchLeft = 0;
        final float touchRight = keyInset;

        RectF touchBounds = new RectF(touchLeft, touchTop, touchRight, touchBottom);
        scroller.setBounds(touchBounds);

        items = new SelectableItem[itemCount];

        final float cellLeft = 0;
        float cellRight = cellLeft + keySize;
        final float cellTop = touchTop;
        final float cellBottom = touchBottom;

        // Cell i spans keySize*i to keySize*(i+1), so with keySize 240 the cell for i=2 covers 480
        // to 720.
        for (int i = 0; i < itemCount; i++) {
            RectF b = new RectF(cellLeft + keySize * i, cellTop, cellRight
                    + keySize * i, cellBottom);
            SelectableItem item = new SelectableItem(this, strings[i], textPaint, selectedPaint,
                    keyColor, fontKeys[i], b);
            items[i] = item;
        }

        // Nothing starts selected, so a save before selectItem or editItem creates a new item.
        selectedIndex = -1;
        selectedKey = "";
    }

    /**
     * Acts only when settings.getFlagP() is true and a diyTexture exists; otherwise it just closes
     * the settings. Non-empty text that differs from the stored text is stored and rendered, then
     * committed, and the HUD is resumed. Text equal to the stored text changes nothing. Empty or
     * null text deletes the item at selectedIndex from both the texture and the settings.
     */
    private void saveText(String content) {
        LockSettings settings = new LockSettings();
        if (settings.getFlagP() && engine.diyTexture != null) {
            if (!TextUtils.isEmpty(content)) {
                if (!content.equals(settings.getItemText(selectedIndex))) {
                    if (selectedIndex >= 0) {
                        settings.setItemInt2(content, selectedIndex);
                        engine.diyTexture.applyText(content, selectedIndex);
                    } else {
                        // The new index is kept in selectedIndex, so a later save in the same
                        // session updates this item instead of creating another.
                        selectedIndex = engine.diyTexture.createNewItem();
                        settings.setItemInt2(content, selectedIndex);
                        if (engine.diyTexture != null) {
                            engine.diyTexture.applyText(content, selectedIndex);
                        }
                    }
                    // Runs after both the update branch and the create branch.
                    engine.diyTexture.commitNewItem();
                    engine.hud.onResume();
                }
            } else {
                // an empty text removes the item
                engine.diyTexture.removeItem(selectedIndex);
                settings.removeItem(selectedIndex);
            }
        }

        // Reached on every path that does not throw, including when the flag is off.
        settings.close();
    }

    @Override
    public final void update2() {
        super.update2();
    }

    /**
     * Selects an item without editing it and hands it to the overlay widget. An IndexedScene such
     * as FontStylePage receives the index, and a SliderPanel receives the item's stored float.
     * With no overlay, selectedKey is cleared instead.
     */
    public final void selectItem(int selectedItemIndex) {
        selectedIndex = selectedItemIndex;
        releaseItems();

        mode = 2;
        if (engine.overlayWidget == null) {
            selectedKey = "";
        } else {
            if (engine.overlayWidget instanceof IndexedScene) {
                ((IndexedScene) engine.overlayWidget).setIndex(selectedIndex);
            } else if (engine.overlayWidget instanceof SliderPanel) {
                LockSettings settings = new LockSettings();
                ((SliderPanel) engine.overlayWidget).setPrimaryValue(settings.getItemFloat(selectedIndex));
                settings.close();
                ColorBar.setColorMode(1);
                engine.toolbar.setTarget(engine.currentObject);
            }
        }
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        // While editing, only a full-screen fill at 0.6f is drawn, and the item row is not drawn.
        if (editing) {
            canvas.fillScreen(gl, 0.6f);
        } else {
            super.draw(gl, canvas);
        }
    }

    @Override
    public final boolean onKeyDown2(int keyCode, KeyEvent event) {
        // Back first calls isBlocking, which switches the engine to widget 1; every key, back
        // included, is then passed to the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isBlocking()) {
                    return super.onKeyDown2(keyCode, event);
                }
                break;
        }
        return super.onKeyDown2(keyCode, event);
    }

    @Override
    public final boolean handleEvent(TouchTracker touch) {
        // While editing, every touch counts as handled and none reaches the items.
        boolean handled = true;
        if (editing) {
        } else {
            handled = super.handleEvent(touch);
            // Items are released after each event outside editing, whatever the superclass
            // returned.
            releaseItems();
        }
        return handled;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Both listeners stay registered until onCreate sets them back to null.
        LockscreenActivity.getInstance().setEditorActionListener(this);
        LockscreenActivity.getInstance().setActionClickListener(this);

        // Other scene types keep the mode left by earlier calls, so a mode of 1 left by editItem
        // reopens the editor here.
        if (getType() == 6) {
            mode = 1;
        } else if (getType() == 12) {
            mode = 2;
        }

        if (mode == 1) {
            // Starting from -1 makes the typed text a new item when it is saved.
            int index = -1;
            selectedIndex = index;
            mode = 1;

            LockSettings settings = new LockSettings();
            bold = settings.getIndexValue4(index) == 1;
            settings.close();

            if (engine.diyTexture != null) {
                engine.diyTexture.clearSelection();
            }
            editing = true;
            LockscreenActivity.getInstance().postCodeInputVisibility(true, index);
        }
    }

    /**
     * Opens the text input for an existing item, or for a new one when the index is -1. For an
     * existing item, its stored text is applied to the texture again. For -1, the texture
     * allocates an index and the stored text is copied under it. Editing is then flagged and the
     * input is shown for the final index.
     */
    public final void editItem(int selectedItemIndex) {
        final int index = selectedItemIndex;
        selectedIndex = index;

        mode = 1;
        LockSettings settings = new LockSettings();
        bold = settings.getIndexValue4(selectedIndex) == 1;
        settings.close();

        // A second LockSettings is opened because the first was closed after reading the bold
        // flag.
        settings = new LockSettings();
        String text = settings.getItemText(selectedIndex);

        if (selectedIndex >= 0) {
            if (engine.diyTexture != null) {
                engine.diyTexture.applyText(text, selectedIndex);
            }
        } else {
            if (engine.diyTexture != null) {
                // Without a diyTexture, selectedIndex stays -1 and the text is stored under -1.
                selectedIndex = engine.diyTexture.createNewItem();
            }

            settings.setItemInt2(text, selectedIndex);
        }

        settings.close();
        editing = true;
        LockscreenActivity.getInstance().postCodeInputVisibility(true, selectedIndex);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Ends editing and detaches: it hides the input, clears both listeners set in onResume and
     * drops the texture's selection.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        editing = false;

        LockscreenActivity.getInstance().postCodeInputVisibility(false, selectedIndex);
        LockscreenActivity.getInstance().setEditorActionListener(null);
        LockscreenActivity.getInstance().setActionClickListener(null);

        if (engine.diyTexture != null) {
            engine.diyTexture.clearSelection();
        }
    }

    /**
     * Every call switches the engine to widget 1 and returns true, so onClick, onEditorAction and
     * the back key use it to leave this page.
     */
    @Override
    public final boolean isBlocking() {
        engine.switchWidget((byte) 1);
        return true;
    }

    @Override
    public final float getContentHeight() {
        // The content is one item row tall.
        return itemHeight;
    }

    /**
     * Confirms the text from the activity's input with the same steps as onEditorAction, except
     * that the input is hidden after saving. An exception is printed and swallowed, and the steps
     * after it are skipped, so editing can stay true.
     */
    @Override
    public final void onClick(View view) {
        try {
            String content = LockscreenActivity.getInstance().getPasswordText();
            saveText(content);
            LockscreenActivity.getInstance().postCodeInputVisibility(false, selectedIndex);
            editing = false;
            isBlocking();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE: {
                try {
                    // Hidden before saving, so the input closes even if saveText throws.
                    LockscreenActivity.getInstance().postCodeInputVisibility(false, selectedIndex);

                    String text = "" + view.getText();
                    saveText(text);
                    editing = false;
                    isBlocking();
                    handled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case EditorInfo.IME_ACTION_UNSPECIFIED: {
                try {
                    String text = "" + view.getText();
                    System.out.println("null for default_content: " + text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            default:
                handled = false;
        }
        return handled;
    }
}
