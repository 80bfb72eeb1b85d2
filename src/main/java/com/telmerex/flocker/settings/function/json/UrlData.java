package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 7 (open a web address), parsed by Gson.
 */
public final class UrlData {
    public String url;
}
