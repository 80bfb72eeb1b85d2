package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class WeatherStyleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private float batteryBottomColorX;
	private float batteryBottomColorY;
	private float batteryBottomX;
	private float batteryBottomY;
	private float batteryLightningX;
	private float batteryLightningY;
	private ChargingNumberBean chargingnumber;
	private DateStyleBean dateStyle;
	private String fileName_BatteryLightning;
	private String fileName_Bottom_Green;
	private String fileName_Bottom_Red;
	private String fileName_Color_Green;
	private String fileName_Color_Red;
	private String fileName_Color_Yellow;
	private int layer;
	private TimeStyleBean timeStyle;
	private WeatherMsgBean weatherMsg;

	public float getBatteryBottomColorX() {
		return batteryBottomColorX;
	}

	public void setBatteryBottomColorX(float batteryBottomColorX) {
		this.batteryBottomColorX = batteryBottomColorX;
	}

	public float getBatteryBottomColorY() {
		return batteryBottomColorY;
	}

	public void setBatteryBottomColorY(float batteryBottomColorY) {
		this.batteryBottomColorY = batteryBottomColorY;
	}

	public float getBatteryBottomX() {
		return batteryBottomX;
	}

	public void setBatteryBottomX(float batteryBottomX) {
		this.batteryBottomX = batteryBottomX;
	}

	public float getBatteryBottomY() {
		return batteryBottomY;
	}

	public void setBatteryBottomY(float batteryBottomY) {
		this.batteryBottomY = batteryBottomY;
	}

	public float getBatteryLightningX() {
		return batteryLightningX;
	}

	public void setBatteryLightningX(float batteryLightningX) {
		this.batteryLightningX = batteryLightningX;
	}

	public float getBatteryLightningY() {
		return batteryLightningY;
	}

	public void setBatteryLightningY(float batteryLightningY) {
		this.batteryLightningY = batteryLightningY;
	}

	public ChargingNumberBean getChargingnumber() {
		return chargingnumber;
	}

	public DateStyleBean getDateStyle() {
		return dateStyle;
	}

	public String getFileName_BatteryLightning() {
		return fileName_BatteryLightning;
	}

	public String getFileName_Bottom_Green() {
		return fileName_Bottom_Green;
	}

	public String getFileName_Bottom_Red() {
		return fileName_Bottom_Red;
	}

	public String getFileName_Color_Green() {
		return fileName_Color_Green;
	}

	public String getFileName_Color_Red() {
		return fileName_Color_Red;
	}

	public String getFileName_Color_Yellow() {
		return fileName_Color_Yellow;
	}

	public int getLayer() {
		return layer;
	}

	public TimeStyleBean getTimeStyle() {
		return timeStyle;
	}

	public WeatherMsgBean getWeatherMsg() {
		return weatherMsg;
	}
}
