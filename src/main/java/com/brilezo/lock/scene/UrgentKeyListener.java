/*
 * Callback that KeySequenceDetector invokes once a matched key sequence passes its timing check.
 */
package com.brilezo.lock.scene;

public interface UrgentKeyListener {
    void onUrgentKey();
}
