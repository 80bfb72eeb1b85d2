package com.brilezo.lock.object.json;

import java.io.Serializable;
import java.util.List;

/**
 * Script of a DIY digital (number) unlock: the view box, the password tip sprite, the per-button
 * arrays (indexed by button) and the tip panel actions.
 */
public class UnlockGiditalBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private float mViewX;
	private float mViewY;
	private float mViewWidth;
	private float mViewHeight;
	private int mIntPassWordLenth;
	private int mIntpassWordMinLenth;
	private int mIntOpendelay;
	private float mPasswordTipX;
	private float mPasswordTipY;
	private float mPasswordTipSpacing;
	private String mPasswordTipFileName;
	private int mPasswordTipNormalAction;
	private int mPasswordTipInputAction;
	private int mPasswordTipSuccessAction;
	private int mPasswordTipFailAction;
	private List<List<UnlockGiditalWordDataBean[]>> mListWordData;
	private String[] mResourcesFileName;
	private String[] mSpriteBin;
	private String[] mSpriteImage;
	private String[] mMaskImage;
	private String[] mClipImage;
	private int[] mImageZoom;
	private float[] mShowZoom;
	private float mDefButtonAlpha;
	private int mDefButtonColor;
	private float mDefWordSize;
	private int mDefWordColor;
	private float mDefWordAlpha;
	private String[] mDefWord;
	private int[] mButtonMode;
	private int[] mNormalAction;
	private int[] mPressAction;
	private int[] mDownAction;
	private int[] mUpAction;
	private int[] mSuccessAction;
	private int[] mFailAction;
	private int[] mIntElementX;
	private int[] mIntElementY;
	private int[] mIntElementId;
	private int[] mIntResClickRectX;
	private int[] mIntResClickRectY;
	private int[] mIntResClickWidth;
	private int[] mIntResClickHeight;
	private int[] mIntResShowRectX;
	private int[] mIntResShowRectY;
	private int[] mIntResShowWidth;
	private int[] mIntResShowHeight;
	private String[] mResClickSound;
	private String mSuccessSoundPath;
	private String mFailSoundPath;
	private String mTipFileName;
	private float mTipX;
	private float mTipY;
	private boolean mTipTopDown;
	private int mTipShowAction;
	private int mTipShowToFirstAction;
	private int mTipFirstAction;
	private int mTipFirstToRealAction;
	private int mTipRealToFirst;
	private int mTipRealAction;
	private int mTipHideAction;
	private int mTipCanClickConfirmAction;
	private int mTipClickConfirmAction;
	private int mTipClickCancelAction;
	private int mTipNotClickConfirmClickCancelAction;
	private float mTipConfirmClickX;
	private float mTipConfirmClickY;
	private float mTipConfirmClickWidth;
	private float mTipConfirmClickHeight;
	private float mTipCancelClickX;
	private float mTipCancelClickY;
	private float mTipCancelClickWidth;
	private float mTipCancelClickHeight;
	private int mIntTipNumberColor;
	private float mIntTipNumberTextSize;
	private float mIntTipNumberScape;
	private float mIntTipNumberX;
	private float mIntTipNumberY;
	private int mIntTipNumberAnthor;

	public float getViewX() {
		return mViewX;
	}

	public void setViewX(float viewX) {
		this.mViewX = viewX;
	}

	public float getViewY() {
		return mViewY;
	}

	public void setViewY(float viewY) {
		this.mViewY = viewY;
	}

	public float getViewWidth() {
		return mViewWidth;
	}

	public void setViewWidth(float viewWidth) {
		this.mViewWidth = viewWidth;
	}

	public float getViewHeight() {
		return mViewHeight;
	}

	public void setViewHeight(float viewHeight) {
		this.mViewHeight = viewHeight;
	}

	public int getIntPassWordLenth() {
		return mIntPassWordLenth;
	}

	public void setIntPassWordLenth(int intPassWordLenth) {
		this.mIntPassWordLenth = intPassWordLenth;
	}

	public int getIntpassWordMinLenth() {
		return mIntpassWordMinLenth;
	}

	public void setIntpassWordMinLenth(int intpassWordMinLenth) {
		this.mIntpassWordMinLenth = intpassWordMinLenth;
	}

	public int getIntOpendelay() {
		return mIntOpendelay;
	}

	public void setIntOpendelay(int intOpendelay) {
		this.mIntOpendelay = intOpendelay;
	}

	public float getPasswordTipX() {
		return mPasswordTipX;
	}

	public void setPasswordTipX(float passwordTipX) {
		this.mPasswordTipX = passwordTipX;
	}

	public float getPasswordTipY() {
		return mPasswordTipY;
	}

	public void setPasswordTipY(float passwordTipY) {
		this.mPasswordTipY = passwordTipY;
	}

	public float getPasswordTipSpacing() {
		return mPasswordTipSpacing;
	}

	public void setPasswordTipSpacing(float passwordTipSpacing) {
		this.mPasswordTipSpacing = passwordTipSpacing;
	}

	public String getPasswordTipFileName() {
		return mPasswordTipFileName;
	}

	public void setPasswordTipFileName(String passwordTipFileName) {
		this.mPasswordTipFileName = passwordTipFileName;
	}

	public int getPasswordTipNormalAction() {
		return mPasswordTipNormalAction;
	}

	public void setPasswordTipNormalAction(int passwordTipNormalAction) {
		this.mPasswordTipNormalAction = passwordTipNormalAction;
	}

	public int getPasswordTipInputAction() {
		return mPasswordTipInputAction;
	}

	public void setPasswordTipInputAction(int passwordTipInputAction) {
		this.mPasswordTipInputAction = passwordTipInputAction;
	}

	public int getPasswordTipSuccessAction() {
		return mPasswordTipSuccessAction;
	}

	public void setPasswordTipSuccessAction(int passwordTipSuccessAction) {
		this.mPasswordTipSuccessAction = passwordTipSuccessAction;
	}

	public int getPasswordTipFailAction() {
		return mPasswordTipFailAction;
	}

	public void setPasswordTipFailAction(int passwordTipFailAction) {
		this.mPasswordTipFailAction = passwordTipFailAction;
	}

	public List<List<UnlockGiditalWordDataBean[]>> getListWordData() {
		return mListWordData;
	}

	public void setListWordData(List<List<UnlockGiditalWordDataBean[]>> listWordData) {
		this.mListWordData = listWordData;
	}

	public String[] getResourcesFileName() {
		return mResourcesFileName;
	}

	public void setResourcesFileName(String[] resourcesFileName) {
		this.mResourcesFileName = resourcesFileName;
	}

	public String[] getSpriteBin() {
		return mSpriteBin;
	}

	public void setSpriteBin(String[] spriteBin) {
		this.mSpriteBin = spriteBin;
	}

	public String[] getSpriteImage() {
		return mSpriteImage;
	}

	public void setSpriteImage(String[] spriteImage) {
		this.mSpriteImage = spriteImage;
	}

	public String[] getMaskImage() {
		return mMaskImage;
	}

	public void setMaskImage(String[] maskImage) {
		this.mMaskImage = maskImage;
	}

	public String[] getClipImage() {
		return mClipImage;
	}

	public void setClipImage(String[] clipImage) {
		this.mClipImage = clipImage;
	}

	public int[] getImageZoom() {
		return mImageZoom;
	}

	public void setImageZoom(int[] imageZoom) {
		this.mImageZoom = imageZoom;
	}

	public float[] getShowZoom() {
		return mShowZoom;
	}

	public void setShowZoom(float[] showZoom) {
		this.mShowZoom = showZoom;
	}

	public float getDefButtonAlpha() {
		return mDefButtonAlpha;
	}

	public void setDefButtonAlpha(float defButtonAlpha) {
		this.mDefButtonAlpha = defButtonAlpha;
	}

	public int getDefButtonColor() {
		return mDefButtonColor;
	}

	public void setDefButtonColor(int defButtonColor) {
		this.mDefButtonColor = defButtonColor;
	}

	public float getDefWordSize() {
		return mDefWordSize;
	}

	public void setDefWordSize(float defWordSize) {
		this.mDefWordSize = defWordSize;
	}

	public int getDefWordColor() {
		return mDefWordColor;
	}

	public void setDefWordColor(int defWordColor) {
		this.mDefWordColor = defWordColor;
	}

	public float getDefWordAlpha() {
		return mDefWordAlpha;
	}

	public void setDefWordAlpha(float defWordAlpha) {
		this.mDefWordAlpha = defWordAlpha;
	}

	public String[] getDefWord() {
		return mDefWord;
	}

	public void setDefWord(String[] defWord) {
		this.mDefWord = defWord;
	}

	public int[] getButtonMode() {
		return mButtonMode;
	}

	public void setButtonMode(int[] buttonMode) {
		this.mButtonMode = buttonMode;
	}

	public int[] getNormalAction() {
		return mNormalAction;
	}

	public void setNormalAction(int[] normalAction) {
		this.mNormalAction = normalAction;
	}

	public int[] getPressAction() {
		return mPressAction;
	}

	public void setPressAction(int[] pressAction) {
		this.mPressAction = pressAction;
	}

	public int[] getDownAction() {
		return mDownAction;
	}

	public void setDownAction(int[] downAction) {
		this.mDownAction = downAction;
	}

	public int[] getUpAction() {
		return mUpAction;
	}

	public void setUpAction(int[] upAction) {
		this.mUpAction = upAction;
	}

	public int[] getSuccessAction() {
		return mSuccessAction;
	}

	public void setSuccessAction(int[] successAction) {
		this.mSuccessAction = successAction;
	}

	public int[] getFailAction() {
		return mFailAction;
	}

	public void setFailAction(int[] failAction) {
		this.mFailAction = failAction;
	}

	public int[] getIntElementX() {
		return mIntElementX;
	}

	public void setIntElementX(int[] intElementX) {
		this.mIntElementX = intElementX;
	}

	public int[] getIntElementY() {
		return mIntElementY;
	}

	public void setIntElementY(int[] intElementY) {
		this.mIntElementY = intElementY;
	}

	public int[] getIntElementId() {
		return mIntElementId;
	}

	public void setIntElementId(int[] intElementId) {
		this.mIntElementId = intElementId;
	}

	public int[] getIntResClickRectX() {
		return mIntResClickRectX;
	}

	public void setIntResClickRectX(int[] intResClickRectX) {
		this.mIntResClickRectX = intResClickRectX;
	}

	public int[] getIntResClickRectY() {
		return mIntResClickRectY;
	}

	public void setIntResClickRectY(int[] intResClickRectY) {
		this.mIntResClickRectY = intResClickRectY;
	}

	public int[] getIntResClickWidth() {
		return mIntResClickWidth;
	}

	public void setIntResClickWidth(int[] intResClickWidth) {
		this.mIntResClickWidth = intResClickWidth;
	}

	public int[] getIntResClickHeight() {
		return mIntResClickHeight;
	}

	public void setIntResClickHeight(int[] intResClickHeight) {
		this.mIntResClickHeight = intResClickHeight;
	}

	public int[] getIntResShowRectX() {
		return mIntResShowRectX;
	}

	public void setIntResShowRectX(int[] intResShowRectX) {
		this.mIntResShowRectX = intResShowRectX;
	}

	public int[] getIntResShowRectY() {
		return mIntResShowRectY;
	}

	public void setIntResShowRectY(int[] intResShowRectY) {
		this.mIntResShowRectY = intResShowRectY;
	}

	public int[] getIntResShowWidth() {
		return mIntResShowWidth;
	}

	public void setIntResShowWidth(int[] intResShowWidth) {
		this.mIntResShowWidth = intResShowWidth;
	}

	public int[] getIntResShowHeight() {
		return mIntResShowHeight;
	}

	public void setIntResShowHeight(int[] intResShowHeight) {
		this.mIntResShowHeight = intResShowHeight;
	}

	public String[] getResClickSound() {
		return mResClickSound;
	}

	public void setResClickSound(String[] resClickSound) {
		this.mResClickSound = resClickSound;
	}

	public String getSuccessSoundPath() {
		return mSuccessSoundPath;
	}

	public void setSuccessSoundPath(String successSoundPath) {
		this.mSuccessSoundPath = successSoundPath;
	}

	public String getFailSoundPath() {
		return mFailSoundPath;
	}

	public void setFailSoundPath(String failSoundPath) {
		this.mFailSoundPath = failSoundPath;
	}

	public String getTipFileName() {
		return mTipFileName;
	}

	public void setTipFileName(String tipFileName) {
		this.mTipFileName = tipFileName;
	}

	public float getTipX() {
		return mTipX;
	}

	public void setTipX(float tipX) {
		this.mTipX = tipX;
	}

	public float getTipY() {
		return mTipY;
	}

	public void setTipY(float tipY) {
		this.mTipY = tipY;
	}

	public boolean isTipTopDown() {
		return mTipTopDown;
	}

	public void setTipTopDown(boolean tipTopDown) {
		this.mTipTopDown = tipTopDown;
	}

	public int getTipShowAction() {
		return mTipShowAction;
	}

	public void setTipShowAction(int tipShowAction) {
		this.mTipShowAction = tipShowAction;
	}

	public int getTipShowToFirstAction() {
		return mTipShowToFirstAction;
	}

	public void setTipShowToFirstAction(int tipShowToFirstAction) {
		this.mTipShowToFirstAction = tipShowToFirstAction;
	}

	public int getTipFirstAction() {
		return mTipFirstAction;
	}

	public void setTipFirstAction(int tipFirstAction) {
		this.mTipFirstAction = tipFirstAction;
	}

	public int getTipFirstToRealAction() {
		return mTipFirstToRealAction;
	}

	public void setTipFirstToRealAction(int tipFirstToRealAction) {
		this.mTipFirstToRealAction = tipFirstToRealAction;
	}

	public int getTipRealToFirst() {
		return mTipRealToFirst;
	}

	public void setTipRealToFirst(int tipRealToFirst) {
		this.mTipRealToFirst = tipRealToFirst;
	}

	public int getTipRealAction() {
		return mTipRealAction;
	}

	public void setTipRealAction(int tipRealAction) {
		this.mTipRealAction = tipRealAction;
	}

	public int getTipHideAction() {
		return mTipHideAction;
	}

	public void setTipHideAction(int tipHideAction) {
		this.mTipHideAction = tipHideAction;
	}

	public int getTipCanClickConfirmAction() {
		return mTipCanClickConfirmAction;
	}

	public void setTipCanClickConfirmAction(int tipCanClickConfirmAction) {
		this.mTipCanClickConfirmAction = tipCanClickConfirmAction;
	}

	public int getTipClickConfirmAction() {
		return mTipClickConfirmAction;
	}

	public void setTipClickConfirmAction(int tipClickConfirmAction) {
		this.mTipClickConfirmAction = tipClickConfirmAction;
	}

	public int getTipClickCancelAction() {
		return mTipClickCancelAction;
	}

	public void setTipClickCancelAction(int tipClickCancelAction) {
		this.mTipClickCancelAction = tipClickCancelAction;
	}

	public int getTipNotClickConfirmClickCancelAction() {
		return mTipNotClickConfirmClickCancelAction;
	}

	public void setTipNotClickConfirmClickCancelAction(int tipNotClickConfirmClickCancelAction) {
		this.mTipNotClickConfirmClickCancelAction = tipNotClickConfirmClickCancelAction;
	}

	public float getTipConfirmClickX() {
		return mTipConfirmClickX;
	}

	public void setTipConfirmClickX(float tipConfirmClickX) {
		this.mTipConfirmClickX = tipConfirmClickX;
	}

	public float getTipConfirmClickY() {
		return mTipConfirmClickY;
	}

	public void setTipConfirmClickY(float tipConfirmClickY) {
		this.mTipConfirmClickY = tipConfirmClickY;
	}

	public float getTipConfirmClickWidth() {
		return mTipConfirmClickWidth;
	}

	public void setTipConfirmClickWidth(float tipConfirmClickWidth) {
		this.mTipConfirmClickWidth = tipConfirmClickWidth;
	}

	public float getTipConfirmClickHeight() {
		return mTipConfirmClickHeight;
	}

	public void setTipConfirmClickHeight(float tipConfirmClickHeight) {
		this.mTipConfirmClickHeight = tipConfirmClickHeight;
	}

	public float getTipCancelClickX() {
		return mTipCancelClickX;
	}

	public void setTipCancelClickX(float tipCancelClickX) {
		this.mTipCancelClickX = tipCancelClickX;
	}

	public float getTipCancelClickY() {
		return mTipCancelClickY;
	}

	public void setTipCancelClickY(float tipCancelClickY) {
		this.mTipCancelClickY = tipCancelClickY;
	}

	public float getTipCancelClickWidth() {
		return mTipCancelClickWidth;
	}

	public void setTipCancelClickWidth(float tipCancelClickWidth) {
		this.mTipCancelClickWidth = tipCancelClickWidth;
	}

	public float getTipCancelClickHeight() {
		return mTipCancelClickHeight;
	}

	public void setTipCancelClickHeight(float tipCancelClickHeight) {
		this.mTipCancelClickHeight = tipCancelClickHeight;
	}

	public int getIntTipNumberColor() {
		return mIntTipNumberColor;
	}

	public void setIntTipNumberColor(int intTipNumberColor) {
		this.mIntTipNumberColor = intTipNumberColor;
	}

	public float getIntTipNumberTextSize() {
		return mIntTipNumberTextSize;
	}

	public void setIntTipNumberTextSize(float intTipNumberTextSize) {
		this.mIntTipNumberTextSize = intTipNumberTextSize;
	}

	public float getIntTipNumberScape() {
		return mIntTipNumberScape;
	}

	public void setIntTipNumberScape(float intTipNumberScape) {
		this.mIntTipNumberScape = intTipNumberScape;
	}

	public float getIntTipNumberX() {
		return mIntTipNumberX;
	}

	public void setIntTipNumberX(float intTipNumberX) {
		this.mIntTipNumberX = intTipNumberX;
	}

	public float getIntTipNumberY() {
		return mIntTipNumberY;
	}

	public void setIntTipNumberY(float intTipNumberY) {
		this.mIntTipNumberY = intTipNumberY;
	}

	public int getIntTipNumberAnthor() {
		return mIntTipNumberAnthor;
	}

	public void setIntTipNumberAnthor(int intTipNumberAnthor) {
		this.mIntTipNumberAnthor = intTipNumberAnthor;
	}

	public void onDestroy() {
		mPasswordTipFileName = null;
		mListWordData = null;
		mResourcesFileName = null;
		mSpriteBin = null;
		mSpriteImage = null;
		mMaskImage = null;
		mClipImage = null;
		mImageZoom = null;
		mShowZoom = null;
		mDefWord = null;
		mButtonMode = null;
		mNormalAction = null;
		mPressAction = null;
		mDownAction = null;
		mUpAction = null;
		mSuccessAction = null;
		mFailAction = null;
		mIntElementX = null;
		mIntElementY = null;
		mIntElementId = null;
		mIntResClickRectX = null;
		mIntResClickRectY = null;
		mIntResClickWidth = null;
		mIntResClickHeight = null;
		mIntResShowRectX = null;
		mIntResShowRectY = null;
		mIntResShowWidth = null;
		mIntResShowHeight = null;
		mResClickSound = null;
		mSuccessSoundPath = null;
		mFailSoundPath = null;
		mTipFileName = null;
	}

}
