package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 6 (open a recommended app), parsed by Gson.
 */
public final class DetailAppData {
    public int appId;
}
