/*
 * Runnable that rebuilds the action-button script from the fragment's current app status and loads
 * it into the WebView.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

final class ActionButtonReloadJob implements Runnable {
    final JsBridge owner;

    ActionButtonReloadJob(JsBridge jsBridge) {
        this.owner = jsBridge;
    }

    @Override
    public final void run() {
        // Runs after a JsBridge click has changed appStatus, so the button label and click value
        // follow the new status.
        String buildActionScript = owner.fragment.buildActionScript();
        owner.fragment.webView.loadUrl(buildActionScript);
    }
}
