/*
 * Callback with a single no-argument method that is invoked to request a refresh.
 */
package com.telmerex.lib.widget;

public interface OnRefreshListener {
    public void onRefresh();
}
