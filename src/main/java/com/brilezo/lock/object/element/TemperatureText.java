/*
 * Holds the title, minimum and maximum labels for a WeatherView, drawn with the owner's paint.
 * updateRange creates each label on first use and afterwards only replaces its text, so repeated
 * updates reuse the same label objects.
 */
package com.brilezo.lock.object.element;

import com.brilezo.lock.util.ValueFormatter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;

final class TemperatureText {
    
    com.taltenia.text.TextLabel titleLabel;
    
    com.taltenia.text.TextLabel minLabel;
    
    com.taltenia.text.TextLabel maxLabel;
    
    com.taltenia.Sprite icon;
    int minValue;
    int maxValue;
    int cachedIndex;

    final WeatherView owner;

    private TemperatureText(WeatherView weatherView) {
        this.owner = weatherView;
        this.cachedIndex = -1;
    }

    final void updateRange(String text, int min, int max) {
        boolean temperatureDu = FlockerPreferences.isWeatherFormatDu(FLockerApp.appContext);
        String dText = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.duc);
        String cText = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.duf);
        if (titleLabel == null) {
            titleLabel = new com.taltenia.text.TextLabel();
        }
        titleLabel.setText(text, owner.paint);
        if (minLabel == null) {
            minLabel = new com.taltenia.text.TextLabel();
        }
        minValue = min;
        // With the Du format, the raw value gets the R.string.duc suffix; otherwise
        // ValueFormatter.format(value) gets R.string.duf. The maximum below follows the same rule.
        String minString =  temperatureDu ? min + dText : ValueFormatter.format(min) + cText;
        minLabel.setText(minString, owner.paint);
        if (maxLabel == null) {
            maxLabel = new com.taltenia.text.TextLabel();
        }
        maxValue = max;
        String maxString =  temperatureDu ? max + dText : ValueFormatter.format(max) + cText;
        maxLabel.setText(maxString, owner.paint);
    }

    /**
     * The byte argument is unused; it only gives classes in the package a way to reach the private
     * constructor.
     */
    TemperatureText(WeatherView weatherView, byte byte1) {
        this(weatherView);
    }
}
