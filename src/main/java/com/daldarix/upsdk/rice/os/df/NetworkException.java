/*
 * Checked exception for network failures whose message is built by String.format from msg and
 * args.
 */
package com.daldarix.upsdk.rice.os.df;

/**
 * 网络异常类。
 */
public class NetworkException extends Exception {
    public NetworkException() {

    }

    public NetworkException(String msg, Object... args) {
        super(String.format(msg, args));
    }
}
