/*
 * Receives editor events, keyed by layer index for remove and select.
 */
package com.brilezo.lock.diyscence1;

public interface DiyEditorListener {
    void onRemove(int layer);

    void onSelect(int layer);

    void onMove(int what);

    void onReset();

    void onBack();
}
