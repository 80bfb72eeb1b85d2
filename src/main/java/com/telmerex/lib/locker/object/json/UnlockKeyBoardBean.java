package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnlockKeyBoardBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int[] backClickAction;
	private int[] backClickRectHeight;
	private int[] backClickRectLeft;
	private int[] backClickRectTop;
	private int[] backClickRectWidth;
	private int[] backClickToDefAction;
	private int[] backDefAction;
	private String[] backFileName;
	private int[] backFunctionMode;
	private String backHelpFileName;
	private int backHelpX;
	private int backHelpY;
	private int[] backToClickAction;
	private int[] backX;
	private int[] backY;
	private String failSoundPath;
	private int failTimeOut;
	private int intOpendelay;
	private int intPassWordLenth;
	private int intTipNumberAnthor;
	private int intTipNumberColor;
	private int intTipNumberScape;
	private float intTipNumberTextSize;
	private int intTipNumberX;
	private int intTipNumberY;
	private int intpassWordMinLenth;
	private boolean[] isResourcesRepeat;
	private boolean[] isResourcesTopDown;
	private boolean[] isShowPassWordTopDown;
	private List<ActionLinkBean[]> listFailActionLink;
	private List<ActionLinkBean[]> listSuccessActionLink;
	private int[] resourcesClickAction;
	private int[] resourcesClickFailAction;
	private String[] resourcesClickMediaPath;
	private int[] resourcesClickRectHeight;
	private int[] resourcesClickRectLeft;
	private int[] resourcesClickRectTop;
	private int[] resourcesClickRectWidth;
	private int[] resourcesClickSuccessAction;
	private int[] resourcesClickToDefAction;
	private int[] resourcesDefAction;
	private String[] resourcesFileName;
	private int[] resourcesId;
	private int[] resourcesNotClickFailAction;
	private int[] resourcesNotClickSucessAction;
	private int[] resourcesToClickAction;
	private int[] resourcesX;
	private int[] resourcesY;
	private int[] showPassWordDefAction;
	private int[] showPassWordErrorAction;
	private String[] showPassWordFileName;
	private int[] showPassWordId;
	private int[] showPassWordShowAction;
	private int[] showPassWordSuccessAction;
	private int[] showPassWordX;
	private int[] showPassWordY;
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
	private boolean backTopDown;
	private boolean tipTopDown;

	public int[] getBackClickAction() {
		return backClickAction;
	}

	public int[] getBackClickRectHeight() {
		return backClickRectHeight;
	}

	public int[] getBackClickRectLeft() {
		return backClickRectLeft;
	}

	public int[] getBackClickRectTop() {
		return backClickRectTop;
	}

	public int[] getBackClickRectWidth() {
		return backClickRectWidth;
	}

	public int[] getBackClickToDefAction() {
		return backClickToDefAction;
	}

	public int[] getBackDefAction() {
		return backDefAction;
	}

	public String[] getBackFileName() {
		return backFileName;
	}

	public int[] getBackFunctionMode() {
		return backFunctionMode;
	}

	public String getBackHelpFileName() {
		return backHelpFileName;
	}

	public int getBackHelpX() {
		return backHelpX;
	}

	public int getBackHelpY() {
		return backHelpY;
	}

	public int[] getBackToClickAction() {
		return backToClickAction;
	}

	public int[] getBackX() {
		return backX;
	}

	public int[] getBackY() {
		return backY;
	}

	public String getFailSoundPath() {
		return failSoundPath;
	}

	public int getFailTimeOut() {
		return failTimeOut;
	}

	public int getIntOpendelay() {
		return intOpendelay;
	}

	public int getIntPassWordLenth() {
		return intPassWordLenth;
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

	public boolean[] getIsResourcesRepeat() {
		return isResourcesRepeat;
	}

	public boolean[] getIsResourcesTopDown() {
		return isResourcesTopDown;
	}

	public boolean[] getIsShowPassWordTopDown() {
		return isShowPassWordTopDown;
	}

	public List<ActionLinkBean[]> getListFailActionLink() {
		return listFailActionLink;
	}

	public List<ActionLinkBean[]> getListSuccessActionLink() {
		return listSuccessActionLink;
	}

	public int[] getResourcesClickAction() {
		return resourcesClickAction;
	}

	public int[] getResourcesClickFailAction() {
		return resourcesClickFailAction;
	}

	public String[] getResourcesClickMediaPath() {
		return resourcesClickMediaPath;
	}

	public int[] getResourcesClickRectHeight() {
		return resourcesClickRectHeight;
	}

	public int[] getResourcesClickRectLeft() {
		return resourcesClickRectLeft;
	}

	public int[] getResourcesClickRectTop() {
		return resourcesClickRectTop;
	}

	public int[] getResourcesClickRectWidth() {
		return resourcesClickRectWidth;
	}

	public int[] getResourcesClickSuccessAction() {
		return resourcesClickSuccessAction;
	}

	public int[] getResourcesClickToDefAction() {
		return resourcesClickToDefAction;
	}

	public int[] getResourcesDefAction() {
		return resourcesDefAction;
	}

	public String[] getResourcesFileName() {
		return resourcesFileName;
	}

	public int[] getResourcesId() {
		return resourcesId;
	}

	public int[] getResourcesNotClickFailAction() {
		return resourcesNotClickFailAction;
	}

	public int[] getResourcesNotClickSucessAction() {
		return resourcesNotClickSucessAction;
	}

	public int[] getResourcesToClickAction() {
		return resourcesToClickAction;
	}

	public int[] getResourcesX() {
		return resourcesX;
	}

	public int[] getResourcesY() {
		return resourcesY;
	}

	public int[] getShowPassWordDefAction() {
		return showPassWordDefAction;
	}

	public int[] getShowPassWordErrorAction() {
		return showPassWordErrorAction;
	}

	public String[] getShowPassWordFileName() {
		return showPassWordFileName;
	}

	public int[] getShowPassWordId() {
		return showPassWordId;
	}

	public int[] getShowPassWordShowAction() {
		return showPassWordShowAction;
	}

	public int[] getShowPassWordSuccessAction() {
		return showPassWordSuccessAction;
	}

	public int[] getShowPassWordX() {
		return showPassWordX;
	}

	public int[] getShowPassWordY() {
		return showPassWordY;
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

	public boolean isBackTopDown() {
		return backTopDown;
	}

	public boolean isTipTopDown() {
		return tipTopDown;
	}
}
