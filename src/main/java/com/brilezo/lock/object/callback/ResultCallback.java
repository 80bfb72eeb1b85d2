/*
 * Delivers a result Bundle together with the LockElement it belongs to.
 */
package com.brilezo.lock.object.callback;

import android.os.Bundle;

import com.brilezo.lock.object.element.LockElement;

public interface ResultCallback {
    void onResult(LockElement lockObject, Bundle resultInfo);
}
