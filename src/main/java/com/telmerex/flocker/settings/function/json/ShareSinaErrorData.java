package com.telmerex.flocker.settings.function.json;

/**
 * Error body of a failed Weibo request, parsed by Gson.
 */
public final class ShareSinaErrorData {
    public String error;
}
