/*
 * Forwards each primary slider value to the panel's listener under the panel's key, as the float's
 * string form, so 5.0 becomes "5.0". Nothing is sent once onPause has cleared the listener.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.diyscence1.widget.ValueChangeListener;

final class PrimarySliderListener implements ValueChangeListener
{
    final SliderPanel sliderPanel;
    
    PrimarySliderListener(final SliderPanel sliderPanel) {
        this.sliderPanel = sliderPanel;
    }
    
    @Override
    public final void onValueChanged(final float value) {
        if (this.sliderPanel.listener != null) {
            this.sliderPanel.listener.matches(this.sliderPanel.key, String.valueOf(value));
        }
    }
}
