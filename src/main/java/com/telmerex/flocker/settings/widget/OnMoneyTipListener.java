package com.telmerex.flocker.settings.widget;

/**
 * Told when the button of a MoneyTipView popup is tapped.
 */
public interface OnMoneyTipListener {
    void onButtonClick();
}
