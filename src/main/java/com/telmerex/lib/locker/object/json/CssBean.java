package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class CssBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int colorBg;
	private int colorFore;
	private float textSize;
	private boolean bold;
	private boolean italic;
	private boolean stroke;

	public int getColorBg() {
		return colorBg;
	}

	public int getColorFore() {
		return colorFore;
	}

	public float getTextSize() {
		return textSize;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isStroke() {
		return stroke;
	}
}
