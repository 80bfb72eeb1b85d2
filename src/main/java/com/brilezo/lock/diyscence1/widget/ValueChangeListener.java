package com.brilezo.lock.diyscence1.widget;

/**
 * Listener for slider value changes.
 */
public interface ValueChangeListener {
  /**
   * Called when the slider value changes.
   */
  void onValueChanged(float newValue);
}
