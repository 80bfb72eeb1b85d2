package com.brilezo.lock.object.unlock;

import com.brilezo.lock.object.element.DecorationElement;

/**
 * The DIY weather text widget (type 9508). It is a decoration loaded from the weather text widget
 * folder (GlobalParam.weatherTextFolder) with its bin (GlobalParam.weatherTextBin); the weather
 * driven skins and actions of DecorationElement show the stored weather. The edit space keeps it
 * apart from the other decorations, so it has a type of its own.
 */
public class WeatherTextElement extends DecorationElement {

    public WeatherTextElement(String binName) {
        super(binName);
    }
}
