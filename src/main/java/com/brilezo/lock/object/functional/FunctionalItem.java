/*
 * Animates a lock-screen element through numbered touch modes: setTouchMode stores a mode and,
 * when a sprite node exists, points it at the action id configured for that mode, and each onInit
 * call moves some modes on once the current sprite action finishes or the timeout has run.
 * loadConfig supplies the action ids, the timeout and the density-scaled tips positions, so it
 * should run before modes change. The icon image is drawn and hit-tested only in mode 10001, over
 * one rectangle whose bottom-centre sits at the element offset plus the icon offset. lastTime is
 * the one timer shared by the timed modes and is cleared on every mode change.
 */
package com.brilezo.lock.object.functional;

import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.Sprite;
import com.brilezo.lock.object.element.DecorationElement;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.BaseFunctionalBean;

import javax.microedition.khronos.opengles.GL10;

public class FunctionalItem extends DecorationElement {

	/**
	 * Only the value 1 is checked: with it, entering mode 0 restores defAction; with any other
	 * value mode 0 leaves the sprite's current action running.
	 */
	private int functionMode;

	private int defAction;
	private int toWaitAction;
	private int waitAction;
	private int toOpenAction;
	private int openAction;
	private int waitToDefAction;
	private int openToDefAction;

	Sprite image;
	/**
	 * 图标底边中点相对元素位置的偏移 x
	 */
	private float iconOffsetX;
	/**
	 * 图标底边中点相对元素位置的偏移 y
	 */
	private float iconOffsetY;
	private String[] words;

	private String tipsFileName;
	private float tipsLeftX;
	private float tipsLeftY;
	private float tipsRightX;
	private float tipsRightY;
	private float tipsX;
	private float tipsY;
	/**
	 * Milliseconds that modes 10001 and 10004 last before onInit moves them on; loadConfig turns a
	 * configured 0 into 3000.
	 */
	private int timeout;

	public FunctionalItem(String key) {
		super(key);
	}

	/**
	 * 0 means no timer is running; the first onInit call in a timed mode stamps the current time
	 * here.
	 */
	private long lastTime = 0;

	protected final Sprite loadImage(String path) {
		Sprite temp = null;
		// image path is available
		if (!TextUtils.isEmpty(path) && path.indexOf(".") > 0) {
			temp = loadSimpleTexture(path);
		}
		return temp;
	}

	/**
	 * 当前动作播放完毕或超时后切换到下一状态
	 */
	@Override
	public void onInit() {
		super.onInit();
		// Transitions: 10001 returns to 0 and 10004 goes to 10005 after the timeout; when the
		// sprite action finishes, 10003 goes to 10004, 10005 and 10008 go to 0, and 10006 and
		// 10009 go to 10007; 0, 10007 and any other mode stay put until setTouchMode is called
		// elsewhere.
		switch (getTouchMode()) {
		case 10001:
			if (lastTime == 0) {
				lastTime = System.currentTimeMillis();
			}
			// Example: with timeout 3000, a call at time t stamps lastTime, and the first call at
			// t+3000 or later switches the mode.
			if (System.currentTimeMillis() - lastTime >= timeout) {
				setTouchMode(0);
				lastTime = 0;
			}
			break;
		case 10003:
			if (spriteNode != null) {
				if (spriteNode.isFinished()) {
					setTouchMode(10004);
				}
			}
			break;
		case 10004:
			if (lastTime == 0) {
				lastTime = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - lastTime >= timeout) {
				setTouchMode(10005);
				lastTime = 0;
			}
			break;
		case 10005:
			if (spriteNode != null) {
				if (spriteNode.isFinished()) {
					setTouchMode(0);
				}
			}
			break;
		case 10006:
			if (spriteNode != null) {
				if (spriteNode.isFinished()) {
					setTouchMode(10007);
				}
			}
			break;
		case 10008:
			if (spriteNode != null) {
				if (spriteNode.isFinished()) {
					setTouchMode(0);
				}
			}
			break;
		case 10009:
			if (spriteNode != null) {
				if (spriteNode.isFinished()) {
					setTouchMode(10007);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置锁屏状态，及与之对应的动画
	 */
	@Override
	public final void setTouchMode(int mode) {
		super.setTouchMode(mode);
		// Clearing the timer here keeps time spent in the previous mode from counting against the
		// new one.
		lastTime = 0;
		if (spriteNode != null) {
			switch (mode) {
			case 0:
				if (functionMode == 1) {
					spriteNode.setAction(defAction);
				}
				break;
			case 10003:
				spriteNode.setAction(toWaitAction);
				break;
			case 10004:
				spriteNode.setAction(waitAction);
				break;
			case 10005:
				spriteNode.setAction(waitToDefAction);
				break;
			case 10006:
				spriteNode.setAction(toOpenAction);
				break;
			case 10007:
				spriteNode.setAction(openAction);
				break;
			case 10008:
				spriteNode.setAction(openToDefAction);
				break;
			case 10009:
				// Same action as 10003, but onInit sends 10009 on to 10007 instead of 10004.
				spriteNode.setAction(toWaitAction);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置加载好的图片
	 */
	public final void setImage(Sprite image) {
		this.image = replaceTexture(this.image, image);
	}

	public final void loadConfig(BaseFunctionalBean functionalBean) {
		functionMode = functionalBean.getFunctionMode();
		defAction = functionalBean.getDefAction();
		toWaitAction = functionalBean.getToWaitAction();
		waitAction = functionalBean.getWaitAction();
		toOpenAction = functionalBean.getToOpenAction();
		openAction = functionalBean.getOpenAction();
		waitToDefAction = functionalBean.getWaitToDefAction();
		openToDefAction = functionalBean.getOpenToDefAction();
		tipsFileName = functionalBean.getTipsFileName();
		// Positions are multiplied by density once here, so the tips getters return already scaled
		// values.
		tipsX = functionalBean.getTipsX() * getDensity();
		tipsY = functionalBean.getTipsY() * getDensity();
		tipsLeftX = functionalBean.getTipsLeftX() * getDensity();
		tipsLeftY = functionalBean.getTipsLeftY() * getDensity();
		tipsRightX = functionalBean.getTipsRightX() * getDensity();
		tipsRightY = functionalBean.getTipsRightY() * getDensity();
		timeout = functionalBean.getTimeOut();
		if (timeout == 0) {
			timeout = 3000;
		}
	}

	public final void setWords(String[] words) {
		this.words = words;
	}

	public final void setIconOffsetX(float dx) {
		iconOffsetX = dx;
	}

	public final void setIconOffsetY(float dy) {
		iconOffsetY = dy;
	}

	public final void setTipsFileName(String tipsFileName) {
		this.tipsFileName = tipsFileName;
	}

	public final void draw(GL10 gl, GlCanvas canvas) {
		switch (getTouchMode()) {
		case 10001:
			if (image != null) {
				// The icon is drawn so its bottom-centre lies at the element offset plus iconOffsetX
				// and iconOffsetY.
				canvas.drawTextureScaled(gl, image, getOffsetX() + iconOffsetX - image.getWidth() / 2
						* getDensity(), getOffsetY() + iconOffsetY
						- image.getHeight() * getDensity(), getDensity(), getDensity());
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 判断点是否落在图标区域内
	 */
	public final boolean hitTest(float x, float y) {
		boolean result = false;
		switch (getTouchMode()) {
		case 10001:
			if (image != null) {
				// Same rectangle as draw: e.g. offset 100, icon offset 0, width 40 and density 2
				// give left 60 and right 140, with the bottom edge at offsetY plus iconOffsetY.
				float left = getOffsetX() + iconOffsetX - image.getWidth()
						* getDensity() / 2;
				float top = getOffsetY() + iconOffsetY - image.getHeight()
						* getDensity();
				RectF rectF2 = new RectF(left, top, left + image.getWidth()
						* getDensity(), top + image.getHeight()
						* getDensity());
				result = rectF2.contains(x, y);
				if (result) {
					return true;
				}
			}
			break;
		default:
			// Every mode except 10001 counts as a miss.
			return false;
		}
		return result;
	}

	public final String[] getWords() {
		return words;
	}

	public final String getTipsFileName() {
		return tipsFileName;
	}

	public final float getTipsLeftY() {
		return tipsLeftY;
	}

	public final float getTipsLeftX() {
		return tipsLeftX;
	}

	public final float getTipsRightX() {
		return tipsRightX;
	}

	public final float getTipsRightY() {
		return tipsRightY;
	}

	public final float getTipsX() {
		return tipsX;
	}

	public final float getTipsY() {
		return tipsY;
	}

	public final int getFunctionMode() {
		return functionMode;
	}

	@Override
	public void releaseAll() {
		super.releaseAll();
		words = null;
		if (image != null) {
			image.release();
		}
		image = null;
	}

	public final int getDefAction() {
		return defAction;
	}

}
