/*
 * Outcome codes that LoadTask records and hands to its TaskListener.
 */
package com.brilezo.lock.sync;

public enum ResultCode {
    SUCCESS, ERROR_NET_NOT_CON, ERROR_CON_TIMEOUT, ERROR_DATA_CONVERSION, ERROR_DATA, ERROR_UNKNOWN, ERROR_FAILURE_RESULT, ERROR_NO_DATA
}
