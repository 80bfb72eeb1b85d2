/*
 * A callback pair for the end of a task: onComplete carries no data, and onError carries a
 * ResultCode value.
 */
package com.brilezo.lock.sync;

public interface TaskListener {

    void onComplete();

    void onError(Enum<ResultCode> error);
}
