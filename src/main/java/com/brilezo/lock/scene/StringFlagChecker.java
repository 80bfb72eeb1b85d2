/*
 * Callback that answers a boolean check for a string flag and state.
 */
package com.brilezo.lock.scene;

public interface StringFlagChecker {
    boolean check(String flag, boolean state);
}
