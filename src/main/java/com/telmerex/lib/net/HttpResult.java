package com.telmerex.lib.net;

/**
 * What a server answered to one request: the HTTP status (-1 when no answer came) and the body.
 */
public class HttpResult {

    /** HTTP status code of the answer, -1 when the request failed before an answer. */
    public int status = -1;

    /** Text of the answer; null when there was none. */
    public String body;
}
