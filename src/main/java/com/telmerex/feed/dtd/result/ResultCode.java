/*
 * Groups int result codes as constants: 200 for success, 10001 for a system error, and 2000x
 * values for parameter and user conditions.
 */
package com.telmerex.feed.dtd.result;

public class ResultCode {
    public static final int SUCCESS = 200;

    public static final int SYSTEM_ERROR = 10001;

    public static final int REQUIRED_PARAMETER_MISSING = 20001;

    public static final int REQUIRED_PARAMETER_NOT_MATCH = 20002;

    public static final int USER_HAS_EXIST = 20002;

}
