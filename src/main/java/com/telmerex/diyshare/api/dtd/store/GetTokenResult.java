/*
 * Carries a token request's outcome on top of the common BaseResult fields: the server's time
 * value and a list of UploadToken entries, each stored and read through plain accessors.
 */
package com.telmerex.diyshare.api.dtd.store;

import com.telmerex.diyshare.api.dtd.BaseResult;

import java.util.List;

public class GetTokenResult extends BaseResult {

    private static final long serialVersionUID = -8691093007013106206L;

    private long serverTime;

    /**
     * Stays null until setTokens is called, and getTokens hands back that same list reference.
     */
    private List<UploadToken> tokens;

    public long getServerTime() {
        return serverTime;
    }

    public List<UploadToken> getTokens() {
        return tokens;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setTokens(List<UploadToken> tokens) {
        this.tokens = tokens;
    }
}
