package com.telmerex.lib.net;

import java.net.HttpURLConnection;

/**
 * Values of {@link HttpResult#status}.
 */
public final class RequestStatus {

    /** The server answered the request with success. */
    public static final int SUCCESS = HttpURLConnection.HTTP_OK;

    private RequestStatus() {
    }
}
