package com.brilezo.lock.util;

/**
 * Text of a temperature shown in Fahrenheit (the unit sign is added by the caller).
 */
public final class ValueFormatter {

    private ValueFormatter() {
    }

    /** A Celsius value as the text of its Fahrenheit value. */
    public static String format(int celsius) {
        return String.valueOf(TemperatureUtils.celsiusToFahrenheit(celsius));
    }
}
