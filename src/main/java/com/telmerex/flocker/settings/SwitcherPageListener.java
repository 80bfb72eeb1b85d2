/*
 * Page-switch listener for the preview switcher that takes no action when the shown banner
 * changes.
 */
package com.telmerex.flocker.settings;

import com.telmerex.lib.widget.OnSwitchListener;

final class SwitcherPageListener implements OnSwitchListener {
    final TypedScenesFragment owner;

    SwitcherPageListener(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSwitched(final int position) {
        // Nothing to do.
    }
}
