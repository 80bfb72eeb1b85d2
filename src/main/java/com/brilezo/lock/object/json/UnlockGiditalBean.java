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

	public float getViewY() {
		return mViewY;
	}

	public float getViewWidth() {
		return mViewWidth;
	}

	public float getViewHeight() {
		return mViewHeight;
	}

	public int getIntPassWordLenth() {
		return mIntPassWordLenth;
	}

	public int getIntpassWordMinLenth() {
		return mIntpassWordMinLenth;
	}

	public int getIntOpendelay() {
		return mIntOpendelay;
	}

	public float getPasswordTipX() {
		return mPasswordTipX;
	}

	public float getPasswordTipY() {
		return mPasswordTipY;
	}

	public float getPasswordTipSpacing() {
		return mPasswordTipSpacing;
	}

	public String getPasswordTipFileName() {
		return mPasswordTipFileName;
	}

	public int getPasswordTipNormalAction() {
		return mPasswordTipNormalAction;
	}

	public int getPasswordTipInputAction() {
		return mPasswordTipInputAction;
	}

	public int getPasswordTipSuccessAction() {
		return mPasswordTipSuccessAction;
	}

	public int getPasswordTipFailAction() {
		return mPasswordTipFailAction;
	}

	public List<List<UnlockGiditalWordDataBean[]>> getListWordData() {
		return mListWordData;
	}

	public String[] getResourcesFileName() {
		return mResourcesFileName;
	}

	public String[] getSpriteBin() {
		return mSpriteBin;
	}

	public String[] getSpriteImage() {
		return mSpriteImage;
	}

	public String[] getMaskImage() {
		return mMaskImage;
	}

	public String[] getClipImage() {
		return mClipImage;
	}

	public int[] getImageZoom() {
		return mImageZoom;
	}

	public float[] getShowZoom() {
		return mShowZoom;
	}

	public float getDefButtonAlpha() {
		return mDefButtonAlpha;
	}

	public int getDefButtonColor() {
		return mDefButtonColor;
	}

	public float getDefWordSize() {
		return mDefWordSize;
	}

	public int getDefWordColor() {
		return mDefWordColor;
	}

	public float getDefWordAlpha() {
		return mDefWordAlpha;
	}

	public String[] getDefWord() {
		return mDefWord;
	}

	public int[] getButtonMode() {
		return mButtonMode;
	}

	public int[] getNormalAction() {
		return mNormalAction;
	}

	public int[] getPressAction() {
		return mPressAction;
	}

	public int[] getDownAction() {
		return mDownAction;
	}

	public int[] getUpAction() {
		return mUpAction;
	}

	public int[] getSuccessAction() {
		return mSuccessAction;
	}

	public int[] getFailAction() {
		return mFailAction;
	}

	public int[] getIntElementX() {
		return mIntElementX;
	}

	public int[] getIntElementY() {
		return mIntElementY;
	}

	public int[] getIntElementId() {
		return mIntElementId;
	}

	public int[] getIntResClickRectX() {
		return mIntResClickRectX;
	}

	public int[] getIntResClickRectY() {
		return mIntResClickRectY;
	}

	public int[] getIntResClickWidth() {
		return mIntResClickWidth;
	}

	public int[] getIntResClickHeight() {
		return mIntResClickHeight;
	}

	public int[] getIntResShowRectX() {
		return mIntResShowRectX;
	}

	public int[] getIntResShowRectY() {
		return mIntResShowRectY;
	}

	public int[] getIntResShowWidth() {
		return mIntResShowWidth;
	}

	public int[] getIntResShowHeight() {
		return mIntResShowHeight;
	}

	public String[] getResClickSound() {
		return mResClickSound;
	}

	public String getSuccessSoundPath() {
		return mSuccessSoundPath;
	}

	public String getFailSoundPath() {
		return mFailSoundPath;
	}

	public String getTipFileName() {
		return mTipFileName;
	}

	public float getTipX() {
		return mTipX;
	}

	public float getTipY() {
		return mTipY;
	}

	public boolean isTipTopDown() {
		return mTipTopDown;
	}

	public int getTipShowAction() {
		return mTipShowAction;
	}

	public int getTipShowToFirstAction() {
		return mTipShowToFirstAction;
	}

	public int getTipFirstAction() {
		return mTipFirstAction;
	}

	public int getTipFirstToRealAction() {
		return mTipFirstToRealAction;
	}

	public int getTipRealToFirst() {
		return mTipRealToFirst;
	}

	public int getTipRealAction() {
		return mTipRealAction;
	}

	public int getTipHideAction() {
		return mTipHideAction;
	}

	public int getTipCanClickConfirmAction() {
		return mTipCanClickConfirmAction;
	}

	public int getTipClickConfirmAction() {
		return mTipClickConfirmAction;
	}

	public int getTipClickCancelAction() {
		return mTipClickCancelAction;
	}

	public int getTipNotClickConfirmClickCancelAction() {
		return mTipNotClickConfirmClickCancelAction;
	}

	public float getTipConfirmClickX() {
		return mTipConfirmClickX;
	}

	public float getTipConfirmClickY() {
		return mTipConfirmClickY;
	}

	public float getTipConfirmClickWidth() {
		return mTipConfirmClickWidth;
	}

	public float getTipConfirmClickHeight() {
		return mTipConfirmClickHeight;
	}

	public float getTipCancelClickX() {
		return mTipCancelClickX;
	}

	public float getTipCancelClickY() {
		return mTipCancelClickY;
	}

	public float getTipCancelClickWidth() {
		return mTipCancelClickWidth;
	}

	public float getTipCancelClickHeight() {
		return mTipCancelClickHeight;
	}

	public int getIntTipNumberColor() {
		return mIntTipNumberColor;
	}

	public float getIntTipNumberTextSize() {
		return mIntTipNumberTextSize;
	}

	public float getIntTipNumberScape() {
		return mIntTipNumberScape;
	}

	public float getIntTipNumberX() {
		return mIntTipNumberX;
	}

	public float getIntTipNumberY() {
		return mIntTipNumberY;
	}

	public int getIntTipNumberAnthor() {
		return mIntTipNumberAnthor;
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
