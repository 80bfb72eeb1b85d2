/*
 * Checked exception carrying an integer error code alongside its message.
 */
package com.daldarix.upsdk.rice.os.df;

/**
 * 错误码异常类。
 */
public class ErrorCodeException extends Exception {
    private int errorCode;

    public ErrorCodeException() {

    }

    public ErrorCodeException(int code, String msg, Object... args) {
        // msg is a String.format pattern, e.g. (5, "bad %d", 7) gives message "bad 7" with code 5;
        // the no-arg constructor leaves the code at 0.
        super(String.format(msg, args));
        errorCode = code;
    }

    /**
     * 获得这个异常的错误码。
     */
    public final int getErrorCode() {
        return errorCode;
    }
}
