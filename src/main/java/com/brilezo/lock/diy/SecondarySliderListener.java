/*
 * Works like the primary forwarder, but writes under the panel's key with "_2" appended, so the
 * key "size" becomes "size_2".
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.diyscence1.widget.ValueChangeListener;

final class SecondarySliderListener implements ValueChangeListener
{
    final SliderPanel sliderPanel;
    
    SecondarySliderListener(final SliderPanel sliderPanel) {
        this.sliderPanel = sliderPanel;
    }
    
    @Override
    public final void onValueChanged(final float value) {
        if (this.sliderPanel.listener != null) {
            this.sliderPanel.listener.matches(this.sliderPanel.key + "_2", String.valueOf(value));
        }
    }
}
