package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class ChargingNumberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int colorBg;
	private int colorFore;
	private float textSize;
	private float x;
	private float y;
	private boolean bold;
	private boolean italic;
	private boolean stroke;

	public int getColorBg() {
		return colorBg;
	}

	public void setColorBg(int colorBg) {
		this.colorBg = colorBg;
	}

	public int getColorFore() {
		return colorFore;
	}

	public void setColorFore(int colorFore) {
		this.colorFore = colorFore;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isStroke() {
		return stroke;
	}

	public void setStroke(boolean stroke) {
		this.stroke = stroke;
	}
}
