/*
 * Receives colour choices from the picker and writes them into the ColorBar's current element: as
 * the frame index in mode 0, or as the frame sub-index in mode 1. It then refreshes the element
 * and the swatch colour. In mode 1 it may also set the slider panel's primary value to 5 when the
 * element's size measure is at most 0.5.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.diyscence1.widget.ColorChangeListener;
import com.brilezo.lock.object.element.DiyGroup;
import com.brilezo.lock.object.element.TimeDateWeekGroup;
import com.brilezo.lock.prefs.LockSettings;

final class ColorBarListener implements ColorChangeListener
{
    final ColorBar colorBar;
    
    ColorBarListener(final ColorBar colorBar) {
        this.colorBar = colorBar;
    }
    
    @Override
    public final void onColorChanged(final int color) {
        if (this.colorBar.target != null) {
            if (ColorBar.colorMode == 0) {
                this.colorBar.target.setFrameIndex(color);
            }
            else if (ColorBar.colorMode == 1) {
                this.colorBar.target.setFrameSubIndex(color);
                if (this.colorBar.target instanceof DiyGroup) {
                    final DiyGroup diyGroup = (DiyGroup)this.colorBar.target;
                    // A group holding exactly one time/date/week drawable is measured by that
                    // drawable's stored light font size from settings, not by the group's scale
                    // factor; settings are closed before the comparison.
                    if (diyGroup.onLoadStart().size() == 1 && diyGroup.onLoadStart().get(0).getDrawable() instanceof TimeDateWeekGroup) {
                        final int elementId = diyGroup.onLoadStart().get(0).getDrawable().getObjType();
                        final LockSettings lockSettings = new LockSettings();
                        final float timeFontLightSize = lockSettings.getTimeFontLightSize(elementId);
                        lockSettings.close();
                        if (timeFontLightSize <= 0.5 && this.colorBar.engine.overlayWidget instanceof SliderPanel) {
                            ((SliderPanel)this.colorBar.engine.overlayWidget).setPrimaryValue(5.0f);
                        }
                    }
                }
                else if (this.colorBar.target.getScaleFactor() <= 0.5 && this.colorBar.engine.overlayWidget instanceof SliderPanel) {
                    ((SliderPanel)this.colorBar.engine.overlayWidget).setPrimaryValue(5.0f);
                }
            }
            // onUpdate runs in every mode that has a target. color is set even without a target,
            // so the swatch still follows the picker.
            this.colorBar.target.onUpdate();
        }
        this.colorBar.color = color;
    }
}
