/*
 * Runnable that rebuilds the action-button script from the fragment's app status and loads it into
 * the WebView, same as ActionButtonReloadJob.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

final class ActionButtonReloadJobAlt implements Runnable {
    final JsBridge owner;

    ActionButtonReloadJobAlt(JsBridge jsBridge) {
        this.owner = jsBridge;
    }

    @Override
    public final void run() {
        // JsBridge posts this after a pause click resets appStatus to 0, so the button goes back
        // to its download label.
        String buildActionScript = owner.fragment.buildActionScript();
        owner.fragment.webView.loadUrl(buildActionScript);
    }
}
