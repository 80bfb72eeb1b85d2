package com.brilezo.lock.util;

/**
 * Temperature conversions for the weather elements of the lock scene.
 */
public final class TemperatureUtils {

    private TemperatureUtils() {
    }

    /** Degrees Celsius to whole degrees Fahrenheit, rounded to the nearest. */
    public static int celsiusToFahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5.0f + 32);
    }
}
