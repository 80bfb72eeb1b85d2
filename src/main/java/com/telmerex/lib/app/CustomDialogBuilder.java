/*
 * Collects dialog settings through chained setters and turns them into a CustomDialog. create()
 * makes the dialog and calls apply(). apply() reads the theme colours, builds the view tree in
 * createContentView() (title, message, custom view, list, buttons) and installs it as the window
 * content. show() then displays the dialog and, when pendingButton and countdown allow it, starts
 * the countdown that ButtonCountdownHandler carries on through scheduleCountdown(). The adapters
 * and listeners created here keep a reference to the builder and read its fields, such as
 * checkedItem, itemIcons and the button listeners, while the dialog is open.
 */
package com.telmerex.lib.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.lib.R;
import com.telmerex.lib.CrashHandler;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

/**
 * The Builder class for {@link CustomDialog}.
 * @see CustomDialog
 */
public class CustomDialogBuilder {
    protected final Context context;
    protected final LayoutInflater inflater;

    /**
     * Set by create(). Button listeners, item clicks and the countdown read it and pass it to
     * client callbacks, so it is null until create() has run.
     */
    protected CustomDialog dialog;

    protected CharSequence title = null;
    Drawable icon;

    protected CharSequence message;
    private ListAdapter adapter;
    /**
     * Compared against the DialogInterface.BUTTON_* constants, which are negative, so the default
     * 0 highlights no button.
     */
    private int highlightedButton;

    // Indicate the detail attributes of the dialog.
    private int titleColor;
    private int titleDividerColor;
    private int messageColor;
    private int messageMinLines;
    private int buttonSeparatorColor;
    private int buttonNormalColor;
    private int buttonPressedColor;
    private int buttonFocusedColor;
    /**
     * buttonTextColor falls back to a resource default when the theme gives none;
     * highlightButtonTextColor is always read from resources, never from the theme.
     */
    private ColorStateList buttonTextColor;
    private ColorStateList highlightButtonTextColor;

    /**
     * Automatic countdown.
     */
    int countdown;

    /**
     * The button being counted down automatically.
     */
    int pendingButton;

    /**
     * Starts true, so apply() only calls setCancelable when it has been turned off.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside;
    private View customView;
    /**
     * Only when true does createContentView apply the four padding fields to the custom view's
     * wrapper; setView clears it.
     */
    private boolean hasViewPadding;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Type of the dialog window.
     * Used only on SDK levels below {@link android.os.Build.VERSION_CODES#HONEYCOMB}.
     */
    private int windowType;

    /**
     * A null label means that button is not added. The labels also feed the countdown text, and
     * show() checks them before counting down a button.
     */
    CharSequence positiveText;
    CharSequence negativeText;
    CharSequence neutralText;

    /**
     * When one is null, the matching button listener falls back to CustomDialog.DISMISS_LISTENER.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    DialogInterface.OnClickListener neutralListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnCancelListener cancelListener;

    /**
     * If items, adapter or cursor is non-null, createContentView adds a list.
     */
    private CharSequence[] items;
    /**
     * Cursor column names. The cursor adapters look them up when they are built, so both must be
     * set before createContentView runs.
     */
    String labelColumn;
    String checkedColumn;

    /**
     * IconChoiceListAdapter indexes this array by item position, so it needs an entry for every
     * item. Being non-null also selects the icon row layouts.
     */
    Drawable[] itemIcons;
    private Cursor cursor;

    /**
     * In single choice, an item click leaves the dialog open; otherwise ItemClickListener
     * dismisses it.
     */
    boolean singleChoice;
    private boolean multiChoice;
    /**
     * Initial checks per position for the multiple-choice array adapter; a null array preselects
     * nothing.
     */
    boolean[] checkedItems;
    /**
     * A value of -1 means no preselected row; the field starts at 0. With icons, ItemClickListener
     * updates it to the clicked row.
     */
    int checkedItem;
    DialogInterface.OnClickListener itemClickListener;

    private AdapterView.OnItemSelectedListener itemSelectedListener;

    /**
     * The inflater is taken once from the context and shared by all view building here and by the
     * multi-choice cursor adapter.
     */
    public CustomDialogBuilder(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Inflates one separator into the container's layout params, tints its inner view and adds the
     * outer inflated view.
     */
    private void addButtonSeparator(final ViewGroup buttonContainer) {
        final View separater = inflater.inflate(R.layout.custom_dialog_button_separator, buttonContainer, false);
        final View separatorView = separater.findViewById(R.id.custom_dialog_button_separator);
        separatorView.setBackgroundColor(buttonSeparatorColor);
        buttonContainer.addView(separater);
    }

    /**
     * Adds the negative button only when it has a label, with a separator first if a button
     * already sits in the row. It returns true once the row holds a button, so the next add knows
     * whether to separate. For example, negative present, neutral absent and positive present
     * gives negative, separator, positive.
     */
    private boolean addNegativeButton(final ViewGroup buttonContainer, boolean addSeparator) {
        if (negativeText != null) {
            if (addSeparator) {
                addButtonSeparator(buttonContainer);
            }

            final Button negativeButton =
                    (Button) inflater.inflate(R.layout.custom_dialog_button, buttonContainer, false);
            negativeButton.setId(R.id.custom_dialog_negative_button);
            negativeButton.setText(negativeText);
            negativeButton.setTextColor(DialogInterface.BUTTON_NEGATIVE == highlightedButton
                    ? highlightButtonTextColor : buttonTextColor);
            negativeButton.setBackgroundDrawable(createButtonBackground());
            negativeButton.setOnClickListener(new NegativeButtonListener(this));
            buttonContainer.addView(negativeButton);
            addSeparator = true;
        }
        return addSeparator;
    }

    /**
     * Works like addNegativeButton for the positive label and listener. createContentView calls
     * both in a version-dependent order, which decides which end each button lands on.
     */
    private boolean addPositiveButton(final ViewGroup buttonContainer, boolean addSeparator) {
        if (positiveText != null) {
            if (addSeparator) {
                addButtonSeparator(buttonContainer);
            }

            final Button positiveButton =
                    (Button) inflater.inflate(R.layout.custom_dialog_button, buttonContainer, false);
            positiveButton.setId(R.id.custom_dialog_positive_button);
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(DialogInterface.BUTTON_POSITIVE == highlightedButton
                    ? highlightButtonTextColor : buttonTextColor);
            positiveButton.setBackgroundDrawable(createButtonBackground());
            positiveButton.setOnClickListener(new PositiveButtonListener(this));
            buttonContainer.addView(positiveButton);
            addSeparator = true;
        }
        return addSeparator;
    }

    /**
     * Posts what 1 to dialog.handler, with the pending button in arg1 and the seconds left in
     * arg2; show() installs the handler before the first call. The first tick, where remaining
     * equals countdown, goes out at once and each later one waits 1000 ms. A countdown of 5
     * therefore clicks about five seconds after the dialog is shown.
     */
    final void scheduleCountdown(final int remaining) {
        final Message countdownMsg = Message.obtain(dialog.handler, 1, pendingButton, remaining);
        dialog.handler.sendMessageDelayed(countdownMsg, remaining == countdown ? 0 : 1000);
    }

    /**
     * Each call replaces dialog with a new instance and rebuilds its views, and apply() configures
     * the same instance the caller receives.
     */
    public final CustomDialog create() {
        dialog = createDialog();

        apply(dialog);
        return dialog;
    }

    /**
     * Inflates the whole dialog frame, not just the title: createContentView later finds the
     * content panel inside this view and returns the frame as the root. With no title, the text
     * and its divider are hidden but the frame stays.
     */
    private View createTitleView() {
        final View titleView = inflater.inflate(R.layout.custom_dialog_title, null, false);
        final TextView titleTextView = (TextView) titleView.findViewById(R.id.custom_dialog_title);
        final View titleSeparatorView = titleView.findViewById(R.id.custom_dialog_title_divider);
        if (title != null) {
            // With logging on, a failing setText is caught rather than aborting dialog creation.
            // The failure is reported through the installed CrashHandler if there is one,
            // otherwise it is written to the file log.
            if (LibConfig.loggingEnabled) {
                try {
                    titleTextView.setText(title);
                } catch (Throwable e) {
                    final String errorMsg = "TextView.setText failed: " + title;
                    final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
                    if (crashHandler instanceof CrashHandler) {
                        Thread.currentThread();
                        ((CrashHandler) crashHandler).reportCrash(new Exception(errorMsg, e));
                    } else {
                        FileLogger.warn(CustomDialog.TAG, errorMsg, e);
                    }
                }
            } else {
                titleTextView.setText(title);
            }

            titleTextView.setTextColor(titleColor);
            if (null != icon) {
                // The icon is drawn left of the title text, so it only appears when a title is
                // set.
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                titleTextView.setCompoundDrawablePadding(context.getResources()
                        .getDimensionPixelSize(R.dimen.custom_dialog_title_padding));
            }
            titleSeparatorView.setBackgroundColor(titleDividerColor);
        } else {
            titleTextView.setVisibility(View.GONE);
            titleSeparatorView.setVisibility(View.GONE);
        }
        return titleView;
    }

    public final CustomDialogBuilder setTitle(final int resId) {
        title = context.getText(resId);
        return this;
    }

    public final CustomDialogBuilder setPositiveButton(final int resId,
            final DialogInterface.OnClickListener listener) {
        positiveText = context.getText(resId);
        positiveListener = listener;
        return this;
    }

    public final CustomDialogBuilder setIcon(final Drawable icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Replaces the custom view and drops any padding flag left from the previous one.
     */
    public final CustomDialogBuilder setView(final View view) {
        customView = view;
        hasViewPadding = false;
        return this;
    }

    /**
     * A supplied adapter is only used for lists that are not multi-choice and have no icons and no
     * cursor; the other branches build their own adapters.
     */
    public final CustomDialogBuilder setAdapter(final ListAdapter adapter,
            final DialogInterface.OnClickListener listener) {
        this.adapter = adapter;
        itemClickListener = listener;
        return this;
    }

    public final CustomDialogBuilder setTitle(final CharSequence title) {
        this.title = title;
        return this;
    }

    public final CustomDialogBuilder setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * When icons is non-null, IconChoiceListAdapter and ItemClickListener draw and move the check
     * themselves through checkedItem.
     */
    public final CustomDialogBuilder setSingleChoiceItems(final Drawable[] icons, final CharSequence[] items,
            final int checkedItem, final DialogInterface.OnClickListener listener) {
        itemIcons = icons;
        this.items = items;
        this.checkedItem = checkedItem;
        itemClickListener = listener;
        singleChoice = true;
        return this;
    }

    /**
     * Leaves singleChoice as it was, so a click dismisses the dialog unless a single-choice setter
     * ran earlier.
     */
    public final CustomDialogBuilder setItems(final Drawable[] icons, final CharSequence[] items,
            final DialogInterface.OnClickListener listener) {
        itemIcons = icons;
        this.items = items;
        itemClickListener = listener;
        return this;
    }

    public final CustomDialogBuilder setSingleChoiceItems(final CharSequence[] items, final int checkedItem,
            final DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(null, items, checkedItem, listener);
    }

    /**
     * Resolves the colours first because createContentView reads them. It then installs the
     * content, cancel behaviour and listeners, and on pre-Honeycomb sizes the window. The views
     * come from this builder's state, whatever Dialog is passed in.
     */
    public final void apply(final Dialog dialog) {
        final Resources resources = context.getResources();
        final int defTitleColor = resources.getColor(R.color.custom_dialog_title_text_color_default);
        final int defTitleDivColor = resources.getColor(R.color.custom_dialog_title_separator_color_default);
        final ColorStateList defBtnColor =
                resources.getColorStateList(R.color.custom_dialog_button_text_color_default);
        final int defBtnSepColor = resources.getColor(R.color.custom_dialog_button_separator_color_default);
        final int defBtnNormalColor =
                resources.getColor(R.color.custom_dialog_button_background_color_normal_default);
        final int defBtnPressedColor =
                resources.getColor(R.color.custom_dialog_button_background_color_pressed_default);
        final int defBtnFocusedColor =
                resources.getColor(R.color.custom_dialog_button_background_color_focused_default);
        final int defMsgColor = resources.getColor(R.color.custom_dialog_message_text_color_default);
        final int defMsgMinLines =
                resources.getInteger(R.integer.custom_dialog_message_text_min_lines_default);

        // Attribute indices within R.styleable.CustomDialog.
        final TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(null, R.styleable.CustomDialog,
                        R.attr.customDialogStyle, 0);
        // Each index feeds one field and falls back to the resource default read above when the
        // theme does not define that attribute.
        titleColor = typedArray.getColor(1, defTitleColor);
        titleDividerColor =
                typedArray.getColor(2, defTitleDivColor);
        messageColor = typedArray.getColor(3, defMsgColor);
        messageMinLines = typedArray.getInt(4, defMsgMinLines);
        buttonTextColor =
                typedArray.getColorStateList(5);
        // This getColorStateList overload takes no default, so a missing attribute yields null and
        // the resource list is used.
        if (null == buttonTextColor) {
            buttonTextColor = defBtnColor;
        }
        highlightButtonTextColor =
                resources.getColorStateList(R.color.custom_dialog_button_text_color_highlight);
        buttonSeparatorColor =
                typedArray.getColor(6, defBtnSepColor);
        buttonNormalColor =
                typedArray.getColor(7, defBtnNormalColor);
        buttonPressedColor =
                typedArray.getColor(8, defBtnPressedColor);
        buttonFocusedColor =
                typedArray.getColor(9, defBtnFocusedColor);
        // Recycled once all values have been copied into fields; the array must not be read after
        // this.
        typedArray.recycle();

        final View contentView = createContentView();

        // Only values that differ from the field defaults are pushed. When canceledOnTouchOutside
        // is set, this branch does not apply the cancelable field.
        if (canceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        } else if (!cancelable) {
            dialog.setCancelable(cancelable);
        }

        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        final Window window = dialog.getWindow();

        try {
            window.setContentView(contentView);
        } catch (Throwable e) {
        }

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();

            final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Shifting left by 1 doubles the padding to cover both sides. For example, a 480 px
            // screen with 16 px padding gives a window width of 480 − 32 = 448 px.
            final int paddings = context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_padding) << 1;

            if (LibConfig.tracing) {
                Log.d(CustomDialog.TAG,
                        "Dialog size: " + windowLayoutParams.width + "*" + windowLayoutParams.height + ", screen size: " + screenWidth
                                + "*, dialog padding: " + paddings);
            }
            windowLayoutParams.width = screenWidth - paddings;
            if (LibConfig.tracing) {
                Log.d(CustomDialog.TAG, "Dialog new size: " + windowLayoutParams.width + "*");
            }
            // windowType is applied only when it lies in the range from 1 to LAST_SUB_WINDOW; 0 or
            // a larger value keeps the window's own type.
            if (windowType > 0 && windowType <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                windowLayoutParams.type = windowType;
            }
            window.setAttributes(windowLayoutParams);
        }
    }

    /**
     * Adds parts to the content panel in a fixed order: message, custom view, list, buttons. Each
     * part is skipped when its source is null. Returns the frame from createTitleView, which
     * becomes the window content.
     */
    protected View createContentView() {
        final View titleView = createTitleView();
        final LinearLayout contentPanel = (LinearLayout) titleView.findViewById(R.id.custom_dialog_content);

        if (message != null) {
            final View messageView = inflater.inflate(R.layout.custom_dialog_message, contentPanel, false);
            final TextView messageTextView =(TextView) messageView.findViewById(R.id.custom_dialog_message);
            messageTextView.setTextColor(messageColor);
            messageTextView.setText(message);
            messageTextView.setMinLines(messageMinLines);
            contentPanel.addView(messageView);
        }

        // A ListView custom view is stretched to full width and given weight 1 so it takes the
        // spare height. Other views keep their own width and are centred.
        if (customView != null) {
            final LinearLayout customPanel = new LinearLayout(context);
            customPanel.setGravity(Gravity.CENTER);
            customPanel.addView(customView, new LinearLayout.LayoutParams(customView instanceof ListView
                    ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            if (hasViewPadding) {
                customPanel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
            if (customView instanceof ListView) {
                contentPanel.addView(customPanel, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            } else {
                contentPanel.addView(customPanel);
            }
        }

        if (items != null || adapter != null || cursor != null) {
            ListAdapter listAdapter;

            // True when no adapter was supplied, so the single-choice array adapter is built from
            // items.
            final boolean useInternalAdapter = adapter == null;
            final ListView listView =
                    (ListView) inflater.inflate(R.layout.custom_dialog_list, contentPanel, false);
            // From Honeycomb on, the list selector shows the pressed and focused colours. Older
            // versions get them from the per-row backgrounds the adapters set.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                listView.setSelector(createButtonBackground());
            }
            // Adapter choice works as follows. Multi-choice uses the multi-choice array or cursor
            // adapter. Without icons it uses the supplied adapter, a single-choice array adapter,
            // or a cursor adapter bound to labelColumn. With icons it always uses
            // IconChoiceListAdapter over items.
            if (multiChoice) {
                if (cursor == null) {
                    listAdapter =
                            new MultiChoiceListAdapter(this, context, R.layout.select_dialog_multichoice,
                                    items, listView);
                } else {
                    listAdapter = new MultiChoiceCursorAdapter(this, context, cursor, listView);
                }
            } else if (null == itemIcons) {
                final int layout =
                        singleChoice ? R.layout.select_dialog_singlechoice : R.layout.select_dialog_item;
                if (cursor == null) {
                    listAdapter =
                            useInternalAdapter ? new SingleChoiceListAdapter(this, context, layout, items)
                                    : adapter;
                } else {
                    listAdapter =
                            new SingleChoiceCursorAdapter(this, context, layout, cursor, new String[] { labelColumn },
                                    new int[] { android.R.id.text1 });
                }
            } else {
                final int layout =
                        singleChoice ? R.layout.select_dialog_singlechoice_with_icon
                                : R.layout.select_dialog_item_with_icon;
                listAdapter = new IconChoiceListAdapter(this, context, layout, items);
            }
            // The client listener is wrapped so ItemClickListener can dismiss the dialog or move
            // the check after calling it.
            if (itemClickListener != null) {
                listView.setOnItemClickListener(new ItemClickListener(this));
            }
            if (itemSelectedListener != null) {
                listView.setOnItemSelectedListener(itemSelectedListener);
            }
            // The choice mode is set before setItemChecked below, which does nothing on a list
            // with no choice mode.
            if (singleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else if (multiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            listView.setAdapter(listAdapter);
            if (LibConfig.tracing) {
                Log.d(CustomDialog.TAG, "Selected item: " + checkedItem + ", is single choice? " + singleChoice + ", is multiple choices? " + multiChoice);
            }
            if (-1 != checkedItem) {
                listView.setItemChecked(checkedItem, true);
            }

            contentPanel.addView(listView);
        }

        if (negativeText != null || neutralText != null || positiveText != null) {
            final View buttonView =
                    inflater.inflate(R.layout.custom_dialog_button_panel, contentPanel, false);
            final ViewGroup buttonPanel = (LinearLayout) buttonView.findViewById(R.id.custom_dialog_button_container);
            final View separator = buttonView.findViewById(R.id.custom_dialog_horizontal_separator);
            separator.setBackgroundColor(buttonSeparatorColor);

            boolean addedSeparator;
            // Before Ice Cream Sandwich the row reads positive, neutral, negative; from it on,
            // negative, neutral, positive. addedSeparator records whether a button is already in
            // the row, so each later button gets a separator before it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                addedSeparator = addPositiveButton(buttonPanel, false);
            } else {
                addedSeparator = addNegativeButton(buttonPanel, false);
            }

            if (neutralText != null) {
                if (addedSeparator) {
                   addButtonSeparator(buttonPanel);
                }

                final Button neutralButton =
                        (Button) inflater.inflate(R.layout.custom_dialog_button, buttonPanel, false);
                neutralButton.setId(R.id.custom_dialog_neutral_button);
                neutralButton.setText(neutralText);
                neutralButton.setTextColor(highlightedButton == DialogInterface.BUTTON_NEUTRAL
                        ? highlightButtonTextColor : buttonTextColor);
                neutralButton.setBackgroundDrawable(createButtonBackground());
                neutralButton.setOnClickListener(new NeutralButtonListener(this));
                buttonPanel.addView(neutralButton);
                addedSeparator = true;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                addNegativeButton(buttonPanel, addedSeparator);
            } else {
                addPositiveButton(buttonPanel, addedSeparator);
            }

            contentPanel.addView(buttonView);
        }

        return titleView;
    }

    /**
     * StateListDrawable uses the first entry that matches, so pressed wins over focused and
     * focused wins over plain enabled. A new drawable is built on each call because one
     * StateListDrawable holds one state and cannot back several views.
     */
    protected final StateListDrawable createButtonBackground() {
        final int[] statePressed = { android.R.attr.state_pressed };
        final int[] stateFocused = { android.R.attr.state_focused };
        final int[] stateEnabled = { android.R.attr.state_enabled };

        final ColorDrawable normalDrawable = new ColorDrawable(buttonNormalColor);
        final ColorDrawable pressedDrawable = new ColorDrawable(buttonPressedColor);
        final ColorDrawable focusedDrawable = new ColorDrawable(buttonFocusedColor);
        final StateListDrawable backgroundDrawable = new StateListDrawable();

        backgroundDrawable.addState(statePressed, pressedDrawable);
        backgroundDrawable.addState(stateFocused, focusedDrawable);
        backgroundDrawable.addState(stateEnabled, normalDrawable);
        return backgroundDrawable;
    }

    /**
     * Subclasses can override this to supply a CustomDialog subclass; create() calls it before
     * apply().
     */
    protected CustomDialog createDialog() {
        return new CustomDialog(context);
    }

    /**
     * Builds a fresh dialog on every call through create(). Any exception from showing or starting
     * the countdown is logged and null is returned, so callers must handle null.
     */
    public final CustomDialog show() {
        create();

        try {
            dialog.show();
            // A countdown starts only when pendingButton is one of the three button constants with
            // a non-null label and countdown is at least 5. Otherwise pendingButton is reset to 0.
            if (pendingButton != 0 && countdown >= 5) {
                switch (pendingButton) {
                case DialogInterface.BUTTON_NEUTRAL:
                    if (neutralText == null) {
                        pendingButton = 0;
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    if (negativeText == null) {
                        pendingButton = 0;
                    }
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    if (positiveText == null) {
                        pendingButton = 0;
                    }
                    break;

                default:
                    pendingButton = 0;
                    break;
                }

                if (pendingButton != 0) {
                    // The handler is installed first because scheduleCountdown posts to it.
                    dialog.handler = new ButtonCountdownHandler(this);
                    scheduleCountdown(countdown);
                }
            }
            return dialog;
        } catch (Throwable e) {
            FileLogger.warn(CustomDialog.TAG, "Failed to show the dialog", e);
        }
        return null;
    }

    public final CustomDialogBuilder setMessage(final int resId) {
        message = context.getText(resId);
        return this;
    }

    /**
     * Expects a DialogInterface.BUTTON_* constant; that button's text then uses the highlight
     * colour list.
     */
    public final CustomDialogBuilder setHighlightedButton(final int btn) {
        highlightedButton = btn;
        return this;
    }

    public final CustomDialogBuilder setMessage(final CharSequence message) {
        this.message = message;
        return this;
    }

    public final CustomDialogBuilder setPositiveButton(final CharSequence text,
            final DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public final CustomDialogBuilder setNegativeButton(final int resId,
            final DialogInterface.OnClickListener listener) {
        this.negativeText = context.getText(resId);
        negativeListener = listener;
        return this;
    }

    public final CustomDialogBuilder setNegativeButton(final CharSequence text,
            final DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        negativeListener = listener;
        return this;
    }

    public final CustomDialogBuilder setNeutralButton(final CharSequence text,
            final DialogInterface.OnClickListener listener) {
        neutralText = text;
        neutralListener = listener;
        return this;
    }
}
