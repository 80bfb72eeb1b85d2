package com.telmerex.flocker.settings.widget;

/**
 * onReset follows a clear or a save of an empty code.
 */
public interface StatusListener {
    void onReset();

    /**
     * @param mode : 锁屏模式
     * @param codeString : 锁屏密码
     */
    void onResult(int mode, String codeString);
}
