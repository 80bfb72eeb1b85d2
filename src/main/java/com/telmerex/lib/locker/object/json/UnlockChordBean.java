package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnlockChordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] elementSoundPath;
	private int[] intDefAction;
	private int[] intDragMaxValue;
	private int[] intElementId;
	private int[] intElementX;
	private int[] intElementY;
	private int intOpenElementClickHeight;
	private int intOpenElementClickWidth;
	private int intOpenElementClickX;
	private int intOpenElementClickY;
	private String intOpenElementCloseAction;
	private String intOpenElementCloseToPlayAction;
	private int intOpenElementDefPlayMode;
	private String intOpenElementPlayAction;
	private String intOpenElementPlayToCloseAction;
	private int intOpenElementX;
	private int intOpenElementY;
	private int intOpendelay;
	private int intPassWordLenth;
	private int[] intResClickHeight;
	private int[] intResClickRectX;
	private int[] intResClickRectY;
	private int[] intResClickWidth;
	private int[] intRunActon;
	private int intTipNumberAnthor;
	private int intTipNumberColor;
	private int intTipNumberScape;
	private float intTipNumberTextSize;
	private int intTipNumberX;
	private int intTipNumberY;
	private int intpassWordMinLenth;
	private List<ActionLinkBean[]> listSuccessActionLink;
	private String openElementFileName;
	private String[] resourcesFileName;
	private String successSoundPath;
	private String tipCanClickConfirmAction;
	private int tipCancelClickHeight;
	private int tipCancelClickWidth;
	private int tipCancelClickX;
	private int tipCancelClickY;
	private String tipClickCancelAction;
	private String tipClickConfirmAction;
	private int tipConfirmClickHeight;
	private int tipConfirmClickWidth;
	private int tipConfirmClickX;
	private int tipConfirmClickY;
	private String tipFileName;
	private String tipFirstAction;
	private String tipFirstToRealAction;
	private String tipHideAction;
	private String tipNotClickConfirmClickCancelAction;
	private String tipRealAction;
	private String tipRealToFirst;
	private String tipShowAction;
	private String tipShowToFirstAction;
	private int tipX;
	private int tipY;
	private boolean[] elementTopDown;
	private boolean openElementTopDown;
	private boolean tipTopDown;

	public String[] getElementSoundPath() {
		return elementSoundPath;
	}

	public int[] getIntDefAction() {
		return intDefAction;
	}

	public int[] getIntDragMaxValue() {
		return intDragMaxValue;
	}

	public int[] getIntElementId() {
		return intElementId;
	}

	public int[] getIntElementX() {
		return intElementX;
	}

	public int[] getIntElementY() {
		return intElementY;
	}

	public int getIntOpenElementClickHeight() {
		return intOpenElementClickHeight;
	}

	public int getIntOpenElementClickWidth() {
		return intOpenElementClickWidth;
	}

	public int getIntOpenElementClickX() {
		return intOpenElementClickX;
	}

	public int getIntOpenElementClickY() {
		return intOpenElementClickY;
	}

	public String getIntOpenElementCloseAction() {
		return intOpenElementCloseAction;
	}

	public String getIntOpenElementCloseToPlayAction() {
		return intOpenElementCloseToPlayAction;
	}

	public int getIntOpenElementDefPlayMode() {
		return intOpenElementDefPlayMode;
	}

	public String getIntOpenElementPlayAction() {
		return intOpenElementPlayAction;
	}

	public String getIntOpenElementPlayToCloseAction() {
		return intOpenElementPlayToCloseAction;
	}

	public int getIntOpenElementX() {
		return intOpenElementX;
	}

	public int getIntOpenElementY() {
		return intOpenElementY;
	}

	public int getIntOpendelay() {
		return intOpendelay;
	}

	public int getIntPassWordLenth() {
		return intPassWordLenth;
	}

	public int[] getIntResClickHeight() {
		return intResClickHeight;
	}

	public int[] getIntResClickRectX() {
		return intResClickRectX;
	}

	public int[] getIntResClickRectY() {
		return intResClickRectY;
	}

	public int[] getIntResClickWidth() {
		return intResClickWidth;
	}

	public int[] getIntRunActon() {
		return intRunActon;
	}

	public int getIntTipNumberAnthor() {
		return intTipNumberAnthor;
	}

	public int getIntTipNumberColor() {
		return intTipNumberColor;
	}

	public int getIntTipNumberScape() {
		return intTipNumberScape;
	}

	public float getIntTipNumberTextSize() {
		return intTipNumberTextSize;
	}

	public int getIntTipNumberX() {
		return intTipNumberX;
	}

	public int getIntTipNumberY() {
		return intTipNumberY;
	}

	public int getIntpassWordMinLenth() {
		return intpassWordMinLenth;
	}

	public List<ActionLinkBean[]> getListSuccessActionLink() {
		return listSuccessActionLink;
	}

	public String getOpenElementFileName() {
		return openElementFileName;
	}

	public String[] getResourcesFileName() {
		return resourcesFileName;
	}

	public String getSuccessSoundPath() {
		return successSoundPath;
	}

	public String getTipCanClickConfirmAction() {
		return tipCanClickConfirmAction;
	}

	public int getTipCancelClickHeight() {
		return tipCancelClickHeight;
	}

	public int getTipCancelClickWidth() {
		return tipCancelClickWidth;
	}

	public int getTipCancelClickX() {
		return tipCancelClickX;
	}

	public int getTipCancelClickY() {
		return tipCancelClickY;
	}

	public String getTipClickCancelAction() {
		return tipClickCancelAction;
	}

	public String getTipClickConfirmAction() {
		return tipClickConfirmAction;
	}

	public int getTipConfirmClickHeight() {
		return tipConfirmClickHeight;
	}

	public int getTipConfirmClickWidth() {
		return tipConfirmClickWidth;
	}

	public int getTipConfirmClickX() {
		return tipConfirmClickX;
	}

	public int getTipConfirmClickY() {
		return tipConfirmClickY;
	}

	public String getTipFileName() {
		return tipFileName;
	}

	public String getTipFirstAction() {
		return tipFirstAction;
	}

	public String getTipFirstToRealAction() {
		return tipFirstToRealAction;
	}

	public String getTipHideAction() {
		return tipHideAction;
	}

	public String getTipNotClickConfirmClickCancelAction() {
		return tipNotClickConfirmClickCancelAction;
	}

	public String getTipRealAction() {
		return tipRealAction;
	}

	public String getTipRealToFirst() {
		return tipRealToFirst;
	}

	public String getTipShowAction() {
		return tipShowAction;
	}

	public String getTipShowToFirstAction() {
		return tipShowToFirstAction;
	}

	public int getTipX() {
		return tipX;
	}

	public int getTipY() {
		return tipY;
	}

	public boolean[] isElementTopDown() {
		return elementTopDown;
	}

	public boolean isOpenElementTopDown() {
		return openElementTopDown;
	}

	public boolean isTipTopDown() {
		return tipTopDown;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		elementSoundPath = null;
		intDefAction = null;
		intDragMaxValue = null;
		intElementId = null;
		intElementX = null;
		intElementY = null;
		intOpenElementCloseAction = null;
		intOpenElementCloseToPlayAction = null;
		intOpenElementPlayAction = null;
		intOpenElementPlayToCloseAction = null;
		intResClickHeight = null;
		intResClickRectX = null;
		intResClickRectY = null;
		intResClickWidth = null;
		intRunActon = null;
		listSuccessActionLink = null;
		openElementFileName = null;
		resourcesFileName = null;
		successSoundPath = null;
		tipCanClickConfirmAction = null;
		tipClickCancelAction = null;
		tipClickConfirmAction = null;
		tipFileName = null;
		tipFirstAction = null;
		tipFirstToRealAction = null;
		tipHideAction = null;
		tipNotClickConfirmClickCancelAction = null;
		tipRealAction = null;
		tipRealToFirst = null;
		tipShowAction = null;
		tipShowToFirstAction = null;
		elementTopDown = null;
	}
}
