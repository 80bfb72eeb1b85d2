package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class NewBatteryBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int[] batteryBottomColorX;
	private int[] batteryBottomColorY;
	private int[] batteryBottomX;
	private int[] batteryBottomY;
	private int[] batteryLightningX;
	private int[] batteryLightningY;
	private float[] batteryPaddingHeight;
	private float[] batteryPaddingWidth;
	private float[] batteryPowerWidth;
	private ChargingNumberBean[] chargingnumber;
	private String[] fileName_BatteryLightning;
	private String[] fileName_Bottom_Green;
	private String[] fileName_Bottom_Red;
	private String[] fileName_Color_Green;
	private String[] fileName_Color_Red;
	private String[] fileName_Color_Yellow;
	private String[] hdpiBGGreenFileName;
	private String[] hdpiBGRedFileName;
	private String[] hdpiPaddingGreenFileName;
	private String[] hdpiPaddingRedFileName;
	private String[] hdpiPaddingYellowFileName;
	private String[] hdpiPowerFileName;
	private byte mode;
	private float[] mBatteryBgWidth;
	private boolean perent;

	public int[] getBatteryBottomColorX() {
		return batteryBottomColorX;
	}

	public int[] getBatteryBottomColorY() {
		return batteryBottomColorY;
	}

	public int[] getBatteryBottomX() {
		return batteryBottomX;
	}

	public int[] getBatteryBottomY() {
		return batteryBottomY;
	}

	public int[] getBatteryLightningX() {
		return batteryLightningX;
	}

	public int[] getBatteryLightningY() {
		return batteryLightningY;
	}

	public float[] getBatteryPaddingHeight() {
		return batteryPaddingHeight;
	}

	public float[] getBatteryPaddingWidth() {
		return batteryPaddingWidth;
	}

	public float[] getBatteryPowerWidth() {
		return batteryPowerWidth;
	}

	public ChargingNumberBean[] getChargingnumber() {
		return chargingnumber;
	}

	public String[] getFileName_BatteryLightning() {
		return fileName_BatteryLightning;
	}

	public String[] getFileName_Bottom_Green() {
		return fileName_Bottom_Green;
	}

	public String[] getFileName_Bottom_Red() {
		return fileName_Bottom_Red;
	}

	public String[] getFileName_Color_Green() {
		return fileName_Color_Green;
	}

	public String[] getFileName_Color_Red() {
		return fileName_Color_Red;
	}

	public String[] getFileName_Color_Yellow() {
		return fileName_Color_Yellow;
	}

	public String[] getHdpiBGGreenFileName() {
		return hdpiBGGreenFileName;
	}

	public String[] getHdpiBGRedFileName() {
		return hdpiBGRedFileName;
	}

	public String[] getHdpiPaddingGreenFileName() {
		return hdpiPaddingGreenFileName;
	}

	public String[] getHdpiPaddingRedFileName() {
		return hdpiPaddingRedFileName;
	}

	public String[] getHdpiPaddingYellowFileName() {
		return hdpiPaddingYellowFileName;
	}

	public String[] getHdpiPowerFileName() {
		return hdpiPowerFileName;
	}

	public byte getMode() {
		return mode;
	}

	public float[] getmBatteryBgWidth() {
		return mBatteryBgWidth;
	}

	public boolean isPerent() {
		return perent;
	}
}
