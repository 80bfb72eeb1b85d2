/*
 * Callback the pad views use to report a clear or an entered code.
 */
package com.telmerex.flocker.settings.widget;

public interface CodeInputListener {
    void onClear();

    void onInput(String codeString);
}
