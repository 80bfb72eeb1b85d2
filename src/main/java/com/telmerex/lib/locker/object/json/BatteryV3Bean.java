package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class BatteryV3Bean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String batteryFileName;
	private int batteryFrameCount;
	private String batteryPercentFileName;
	private String batteryPercentHdpiFileName;
	private float batteryPercentHeight;
	private float batteryPercentWidth;
	private int batteryValueAnchor;
	private String[] batteryValueFileName;
	private String[] batteryValueHdpiFileName;
	private float batteryValueHeight;
	private float batteryValueOffSet;
	private float batteryValueWidth;
	private float batteryValueX;
	private float batteryValueY;
	private String chargingFileName;
	private int chargingFrameCount;
	private String chargingPercentFileName;
	private String chargingPercentHdpiFileName;
	private float chargingPercentHeight;
	private float chargingPercentWidth;
	private int chargingValueAnchor;
	private String[] chargingValueFileName;
	private String[] chargingValueHdpiFileName;
	private float chargingValueHeight;
	private float chargingValueOffSet;
	private float chargingValueWidth;
	private float chargingValueX;
	private float chargingValueY;
	private float chargingX;
	private float chargingY;
	private boolean batteryChargingVisible;
	private boolean batteryPercent;
	private boolean batteryVisible;
	private boolean chargingPercent;
	private boolean chargingVisible;
	private boolean conPlay;

	public String getBatteryFileName() {
		return batteryFileName;
	}

	public int getBatteryFrameCount() {
		return batteryFrameCount;
	}

	public String getBatteryPercentFileName() {
		return batteryPercentFileName;
	}

	public String getBatteryPercentHdpiFileName() {
		return batteryPercentHdpiFileName;
	}

	public float getBatteryPercentHeight() {
		return batteryPercentHeight;
	}

	public float getBatteryPercentWidth() {
		return batteryPercentWidth;
	}

	public int getBatteryValueAnchor() {
		return batteryValueAnchor;
	}

	public String[] getBatteryValueFileName() {
		return batteryValueFileName;
	}

	public String[] getBatteryValueHdpiFileName() {
		return batteryValueHdpiFileName;
	}

	public float getBatteryValueHeight() {
		return batteryValueHeight;
	}

	public float getBatteryValueOffSet() {
		return batteryValueOffSet;
	}

	public float getBatteryValueWidth() {
		return batteryValueWidth;
	}

	public float getBatteryValueX() {
		return batteryValueX;
	}

	public float getBatteryValueY() {
		return batteryValueY;
	}

	public String getChargingFileName() {
		return chargingFileName;
	}

	public int getChargingFrameCount() {
		return chargingFrameCount;
	}

	public String getChargingPercentFileName() {
		return chargingPercentFileName;
	}

	public String getChargingPercentHdpiFileName() {
		return chargingPercentHdpiFileName;
	}

	public float getChargingPercentHeight() {
		return chargingPercentHeight;
	}

	public float getChargingPercentWidth() {
		return chargingPercentWidth;
	}

	public int getChargingValueAnchor() {
		return chargingValueAnchor;
	}

	public String[] getChargingValueFileName() {
		return chargingValueFileName;
	}

	public String[] getChargingValueHdpiFileName() {
		return chargingValueHdpiFileName;
	}

	public float getChargingValueHeight() {
		return chargingValueHeight;
	}

	public float getChargingValueOffSet() {
		return chargingValueOffSet;
	}

	public float getChargingValueWidth() {
		return chargingValueWidth;
	}

	public float getChargingValueX() {
		return chargingValueX;
	}

	public float getChargingValueY() {
		return chargingValueY;
	}

	public float getChargingX() {
		return chargingX;
	}

	public float getChargingY() {
		return chargingY;
	}

	public boolean isBatteryChargingVisible() {
		return batteryChargingVisible;
	}

	public boolean isBatteryPercent() {
		return batteryPercent;
	}

	public boolean isBatteryVisible() {
		return batteryVisible;
	}

	public boolean isChargingPercent() {
		return chargingPercent;
	}

	public boolean isChargingVisible() {
		return chargingVisible;
	}

	public boolean isConPlay() {
		return conPlay;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		batteryFileName = null;
		batteryPercentFileName = null;
		batteryPercentHdpiFileName = null;
		batteryValueFileName = null;
		batteryValueHdpiFileName = null;
		chargingFileName = null;
		chargingPercentFileName = null;
		chargingPercentHdpiFileName = null;
		chargingValueFileName = null;
		chargingValueHdpiFileName = null;
	}
}
