package com.brilezo.lock.diyscence1.widget;

/**
 * Listener for listening to color changed events.
 */
public interface ColorChangeListener {
  /**
   * Called when the selected color changes.
   */
  void onColorChanged(int newColor);
}
