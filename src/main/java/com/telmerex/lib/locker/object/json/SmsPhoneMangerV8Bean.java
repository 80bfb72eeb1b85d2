package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class SmsPhoneMangerV8Bean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int capsAnchor;
	private String[] capsFilaName;
	private int capsHeight;
	private int capsNumber;
	private int capsOffSet;
	private int capsWidth;
	private int capsX;
	private int capsY;
	private int clickHeight;
	private int clickWidth;
	private int clickX;
	private int clickY;
	private int defShowType;
	private String[] eleBinPath;
	private int[] eleDefAction;
	private int[] eleDefClickAction;
	private int[] eleReceiverAction;
	private int[] eleReceiverClickAction;
	private int[] eleType;
	private byte mode;
	private int numberAnchor;
	private String[][] numberFileName;
	private int numberHeight;
	private int numberOffSet;
	private int numberWidth;
	private int numberX;
	private int numberY;
	private int[] numberZoom;
	private int symbolAnchor;
	private String[] symbolFileName;
	private int symbolHeight;
	private int symbolWidth;
	private int symbolX;
	private int symbolY;
	private boolean caps;
	private boolean capsLeft;
	private boolean receiver;
	private boolean showOnly;

	public int getCapsAnchor() {
		return capsAnchor;
	}

	public String[] getCapsFilaName() {
		return capsFilaName;
	}

	public int getCapsHeight() {
		return capsHeight;
	}

	public int getCapsNumber() {
		return capsNumber;
	}

	public int getCapsOffSet() {
		return capsOffSet;
	}

	public int getCapsWidth() {
		return capsWidth;
	}

	public int getCapsX() {
		return capsX;
	}

	public int getCapsY() {
		return capsY;
	}

	public int getClickHeight() {
		return clickHeight;
	}

	public int getClickWidth() {
		return clickWidth;
	}

	public int getClickX() {
		return clickX;
	}

	public int getClickY() {
		return clickY;
	}

	public int getDefShowType() {
		return defShowType;
	}

	public String[] getEleBinPath() {
		return eleBinPath;
	}

	public int[] getEleDefAction() {
		return eleDefAction;
	}

	public int[] getEleDefClickAction() {
		return eleDefClickAction;
	}

	public int[] getEleReceiverAction() {
		return eleReceiverAction;
	}

	public int[] getEleReceiverClickAction() {
		return eleReceiverClickAction;
	}

	public int[] getEleType() {
		return eleType;
	}

	public byte getMode() {
		return mode;
	}

	public int getNumberAnchor() {
		return numberAnchor;
	}

	public String[][] getNumberFileName() {
		return numberFileName;
	}

	public int getNumberHeight() {
		return numberHeight;
	}

	public int getNumberOffSet() {
		return numberOffSet;
	}

	public int getNumberWidth() {
		return numberWidth;
	}

	public int getNumberX() {
		return numberX;
	}

	public int getNumberY() {
		return numberY;
	}

	public int[] getNumberZoom() {
		return numberZoom;
	}

	public int getSymbolAnchor() {
		return symbolAnchor;
	}

	public String[] getSymbolFileName() {
		return symbolFileName;
	}

	public int getSymbolHeight() {
		return symbolHeight;
	}

	public int getSymbolWidth() {
		return symbolWidth;
	}

	public int getSymbolX() {
		return symbolX;
	}

	public int getSymbolY() {
		return symbolY;
	}

	public boolean isCaps() {
		return caps;
	}

	public boolean isCapsLeft() {
		return capsLeft;
	}

	public boolean isReceiver() {
		return receiver;
	}

	public boolean isShowOnly() {
		return showOnly;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		capsFilaName = null;
		eleBinPath = null;
		eleDefAction = null;
		eleDefClickAction = null;
		eleReceiverAction = null;
		eleReceiverClickAction = null;
		eleType = null;
		numberFileName = null;
		numberZoom = null;
		symbolFileName = null;
	}
}
