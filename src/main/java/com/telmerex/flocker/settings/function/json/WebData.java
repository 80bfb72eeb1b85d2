package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 100 (show a page in the app), parsed by Gson.
 */
public final class WebData {
    public String webview;
}
