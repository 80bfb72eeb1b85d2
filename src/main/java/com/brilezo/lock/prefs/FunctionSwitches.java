/*
 * Keeps a set of boolean switches under numeric keys derived from origin_key, each reading true
 * until set. The key fields are static and the constructor reassigns them, so the getters use the
 * constructor's values and all instances share them. Switches are written either all at once
 * through saveSwitches, or one by one with setSwitchTrue between beginEdit and endEdit. Both paths
 * end in a single commit.
 */
package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能开关封装类。<br>
 * 用于设置和获得相关的功能开关。
 */
public final class FunctionSwitches {

    private static int keyFirst = 1000;
    private static int keySecond = 1001;
    private static int keyThird = 1002;
    private static int keyFourth = 1003;
    private static int keyFifth = 1004;
    private static int keySixth = 1005;
    private static int keySeventh = 1006;
    private static final int keyLast = 1010;
    private static int keyEighth = 1007;
	/**
	 * Editor for a beginEdit/endEdit batch; it is null outside a batch.
	 */
	private SharedPreferences.Editor editor;

    private static int origin_key = 1000;

    private PrefStore store = null;

    public FunctionSwitches(Context context) {
        store = new PrefStore(context, "qig@WFunction_2.44");

        // After this block the keys are 1005, 1006, 1003, 1001, 1004, 1002, 1007 and 1011,
        // replacing the static starting values.
        keyFirst = origin_key + 5;
        keySecond = origin_key + 6;
        keyThird = origin_key + 3;
        keyFourth = origin_key + 1;
        keyFifth = origin_key + 4;
        keySixth = origin_key + 2;
        keySeventh = origin_key + 7;
        keyEighth = origin_key + 11;
    }

    public final boolean isFirst() {
        return store.getBoolean(keyFirst, true);
    }

    public final boolean isSecond() {
        return store.getBoolean(keySecond, true);
    }

    public final boolean isThird() {
        return store.getBoolean(keyThird, true);
    }

    public final boolean isFourth() {
        return store.getBoolean(keyFourth, true);
    }

    public final boolean isFifth() {
        return store.getBoolean(keyFifth, true);
    }

    public final boolean isSixth() {
        return store.getBoolean(keySixth, true);
    }

    public final boolean isSeventh() {
        return store.getBoolean(keySeventh, true);
    }

    public final boolean isEighth() {
        return store.getBoolean(keyEighth, true);
    }

    public final boolean isLast() {
        return store.getBoolean(keyLast, true);
    }

    /**
     * 一次性保存所有功能开关。
     */
    public final void saveSwitches(boolean first, boolean second, boolean third, boolean fourth,
            boolean fifth, boolean sixth, boolean seventh, boolean eighth, boolean last) {
        // One editor and one commit carry all nine values, so the order of the puts does not
        // change the result.
        SharedPreferences.Editor editor = store.edit();
        editor.putBoolean(String.valueOf(keyFirst), first);
        editor.putBoolean(String.valueOf(keyThird), third);
        editor.putBoolean(String.valueOf(keyFourth), fourth);
        editor.putBoolean(String.valueOf(keyFifth), fifth);
        editor.putBoolean(String.valueOf(keySixth), sixth);
        editor.putBoolean(String.valueOf(keySeventh), seventh);
        editor.putBoolean(String.valueOf(keySecond), second);
        editor.putBoolean(String.valueOf(keyEighth), eighth);
        editor.putBoolean(String.valueOf(keyLast), last);
        editor.commit();
    }

    public final void beginEdit() {
        this.editor = store.edit();
    }

    public final void endEdit() {
        // Calling endEdit without beginEdit commits nothing and only leaves the editor null.
        if (editor != null) {
            editor.commit();
        }
        editor = null;
    }

    public final void setSwitchTrue(int key) {
        // Needs a prior beginEdit, or editor is null and this throws NullPointerException; key 3
        // writes "1003", the number keyThird holds after construction.
        int knCurrent = origin_key + key;
        editor.putBoolean(String.valueOf(knCurrent), true);
    }

    /**
     * 关闭偏好设置对象，并将其置空。
     */
    public final void close() {
        if (this.store != null) {
            this.store.close();
        }
        this.store = null;
    }

}
