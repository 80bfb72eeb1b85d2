package com.brilezo.lock.stats;

/**
 * Told the type of what was touched or acted on (an element's touch type or object type).
 */
public interface ResultListener {
    void onResult(int type);
}
