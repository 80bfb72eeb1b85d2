package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 8 (open a web address with the user id added), parsed by Gson.
 */
public final class ParamUrlData {
    public String paramName;
    public String paramUrl;
}
