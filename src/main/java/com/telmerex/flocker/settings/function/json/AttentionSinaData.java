package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 10 (follow a Weibo account), parsed by Gson.
 */
public final class AttentionSinaData {
    public long id;
    public String nickname;
}
