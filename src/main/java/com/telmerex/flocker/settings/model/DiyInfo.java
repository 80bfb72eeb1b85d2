/*
 * Plain holder for one DIY scene's URLs, title and selection flag.
 */
package com.telmerex.flocker.settings.model;

public final class DiyInfo {
    public String resUrl;

    public String configUrl;

    public String previewUrl;

    public String title;

    public boolean selected;
}
