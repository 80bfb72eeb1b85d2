/*
 * Hosts a slide unlock effect built from an UnLockScapeSlideBean and drives a SlideEffect renderer
 * with it. onLoad reads the bean, sets up the help effects from its help fields, copies the slide
 * settings into slideBean and loads the renderer for orientation 0. onIndexChanged reloads the
 * renderer when the orientation index changes. drawEffects runs after the renderer, touches reach
 * handleTouch before the renderer, and releaseAll frees the bean and renderer.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ScrollCallback;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.resource2.FileException;
import com.brilezo.lock.resource2.StreamException;
import com.brilezo.lock.device.SafeArrayAccess;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.SlideBean;
import com.telmerex.lib.locker.object.json.UnLockScapeSlideBean;
import com.telmerex.lib.log.FileLogger;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class SlideUnlockView extends BaseEffect implements ScrollCallback {

	private SlideEffect renderer2;
	private int orientation;
	private UnLockScapeSlideBean scapeBean;
	SlideBean slideBean;
	private FrameLinkCallback listener;

	public SlideUnlockView(String group) {
		super(group);
		// The view spans the shorter screen side and the full height including the navigation bar.
		setWidth(GlobalParam.minScreenSize);
		setHeight(GlobalParam.usableHeight + GlobalParam.navBarHeight);
	}

	/**
	 * Takes only the slide length and open sound from bean. The effect itself is loaded from the
	 * slideBean field, so onLoad must have filled it first.
	 */
	private void loadSlide(UnLockScapeSlideBean bean, int orientation, GL10 gl) {
		if (bean != null) {
			try {
				if (renderer2 == null) {
					renderer2 = new SlideEffect(getErrorListener(), this);
				}
				renderer2.setFolder(getFolder());
				renderer2.setUseFolder(isUseFolder());

				// Example: a slide length of 80 at density 2 gives a move threshold of 160.
				renderer2.setMoveThreshold(bean.getSlideLen() * getDensity());

				String openFile = SafeArrayAccess.getStringAt(bean.getOpenSoundFileName(), orientation);
				// A missing or empty sound name for this orientation keeps the current player.
				// Otherwise the old one is stopped and destroyed before its replacement loads.
				if (!TextUtils.isEmpty(openFile)) {
					if (soundPlayer != null) {
						soundPlayer.stop();
						soundPlayer.destroy();
						soundPlayer = null;
					}
					MusicPlayer player = new MusicPlayer(isUseFolder());
					player.load(resolveAssetPath(getGroup(), openFile));
					soundPlayer = player;
				}
				renderer2.load(slideBean, orientation, gl);
			} catch (FileException e) {
				e.printStackTrace();
			} catch (StreamException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Init and bundle calls are forwarded only once a renderer exists.
	 */
	@Override
	public final void onInit() {
		if (renderer2 != null) {
			renderer2.onInit();
		}
	}

	@Override
	public final void onBundle(Bundle b) {
		if (renderer2 != null) {
			renderer2.onBundle(b);
		}
	}
	public final void setUnlockListener(FrameLinkCallback l) {
		listener = l;
	}
	@Override
	public final void onLoad(GL10 gl) {
		super.onLoad(gl);
		// When loadBin gives null, nothing else in onLoad runs and renderer2 stays as it was.
		scapeBean = loadBin(UnLockScapeSlideBean.class);
		try {
			if (scapeBean != null) {
				initEffects(gl, scapeBean.getHelpfile(), scapeBean.isTopDownHelp(), scapeBean.getHelpx(),
						scapeBean.getHelpy(), scapeBean.getHelpax(), scapeBean.getHelpay(), scapeBean.getHelpshowid(),
						scapeBean.getHelphideid(), scapeBean.getHelptitlefile(), scapeBean.isTopDownHelpTitle(),
						scapeBean.getHelptitlex(), scapeBean.getHelptitley(), scapeBean.getHelptitleax(),
						scapeBean.getHelptitleay(), scapeBean.getHelptitleshowid());

				if (renderer2 == null) {
					renderer2 = new SlideEffect(getErrorListener(), this);
				}
				renderer2.setFolder(getFolder());
				renderer2.setUseFolder(isUseFolder());

				// Copy the slide settings into the bean the effect is built from.
				UnLockScapeSlideBean slidebean = scapeBean;
				if (slideBean == null) {
					slideBean = new SlideBean();
				}
				slideBean.setInitminmoveX(slidebean.getInitminmoveX());
				slideBean.setInitmaxmoveX(slidebean.getInitmaxmoveX());
				slideBean.setInitminmoveY(slidebean.getInitminmoveY());
				slideBean.setInitmaxmoveY(slidebean.getInitmaxmoveY());
				slideBean.setInitminzoom(slidebean.getInitminzoom());
				slideBean.setInitmaxzoom(slidebean.getInitmaxzoom());
				slideBean.setInitalphachange(slidebean.getInitalphachange());
				slideBean.setInitangle(slidebean.getInitangle());
				slideBean.setOveralpha(slidebean.getOveralpha());
				slideBean.setInitmoveXchange(slidebean.getInitmoveXchange());
				slideBean.setInitmoveYchange(slidebean.getInitmoveYchange());
				slideBean.setCreateRange(slidebean.getCreateRange());
				slideBean.setCreateMaxNumbers(slidebean.getCreateMaxNumbers());
				slideBean.setImgFileName(slidebean.getImgFileName());
				slideBean.setAction_start_1st(slidebean.getAction_start_1st());
				slideBean.setAction_start_2nd(slidebean.getAction_start_2nd());
				slideBean.setAction_start_mintimes(slidebean.getAction_start_mintimes());
				slideBean.setAction_start_maxtimes(slidebean.getAction_start_maxtimes());
				slideBean.setAction_overalpha_1st(slidebean.getAction_overalpha_1st());
				slideBean.setAction_overalpha_2nd(slidebean.getAction_overalpha_2nd());
				slideBean.setAction_overalpha_mintimes(slidebean.getAction_overalpha_mintimes());
				slideBean.setAction_overalpha_maxtimes(slidebean.getAction_overalpha_maxtimes());
				slideBean.setAction_actionend_1st(slidebean.getAction_actionend_1st());
				slideBean.setAction_actionend_2nd(slidebean.getAction_actionend_2nd());
				slideBean.setAction_actionend_mintimes(slidebean.getAction_actionend_mintimes());
				slideBean.setAction_actionend_maxtimes(slidebean.getAction_actionend_maxtimes());
				slideBean.setAction_outsidetop_1st(slidebean.getAction_outsidetop_1st());
				slideBean.setAction_outsidetop_2nd(slidebean.getAction_outsidetop_2nd());
				slideBean.setAction_outside_mintimes(slidebean.getAction_outside_mintimes());
				slideBean.setAction_outside_maxtimes(slidebean.getAction_outside_maxtimes());
				slideBean.setAction_outsideleft_1st(slidebean.getAction_outsideleft_1st());
				slideBean.setAction_outsideleft_2nd(slidebean.getAction_outsideleft_2nd());
				slideBean.setAction_outsideright_1st(slidebean.getAction_outsideright_1st());
				slideBean.setAction_outsideright_2nd(slidebean.getAction_outsideright_2nd());
				slideBean.setAction_outsidebottom_1st(slidebean.getAction_outsidebottom_1st());
				slideBean.setAction_outsidebottom_2nd(slidebean.getAction_outsidebottom_2nd());
				slideBean.setContinueMove(slidebean.getContinueMove());
				
				// Loads orientation 0, matching the initial value of orientation, so a later
				// onIndexChanged(0) reloads nothing.
				loadSlide(scapeBean, 0, gl);
			}
		}catch(Exception e) {
			// Any exception while loading is printed and swallowed.
			e.printStackTrace();
		}
	}

	@Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {
		if (renderer2 != null) {
			renderer2.onDraw(gl, canvas);
		}
		// The effects are drawn after the renderer, so they appear on top of it.
		drawEffects(gl,canvas);
	}

	@Override
	public final boolean onTouch(TouchTracker e) {
		// handleTouch gets the first chance. The renderer, or the base class when there is no
		// renderer, sees only touches that handleTouch declines.
		return handleTouch(e, e) ? true
				: renderer2 != null ? renderer2.onTouch(e) : super.onTouch(e);
	}

	@Override
	public final void setActive(boolean active) {
		// The open sound is stopped and reloaded only on activation, while onLoadStart runs on the
		// renderer for both true and false.
		if (soundPlayer != null && active) {
			soundPlayer.stop();
			soundPlayer.reload();
		}
		if (renderer2 != null) {
			renderer2.onLoadStart();
		}
	}

	@Override
	public final void onIndexChanged(int index) {
		try {
			// A repeated index is ignored. Reloads from here pass null for the GL context.
			if (orientation != index) {
				orientation = index;
				if (scapeBean != null) {
					loadSlide(scapeBean, index, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected final void updateState() {
	}

	@Override
	protected final void onReset() {

	}

	@Override
	public final void onScrollStart() {
		if(AppFeatures.debugLog) {
			FileLogger.debug("load", "LineLink unlockview start...");
		}
		// Scroll start triggers the unlock start, while onScrollEnd does nothing.
		onUnlockStart();
	}
	
	@Override
	public final void onScrollEnd() {
	}

	@Override
	public final void releaseAll() {	
		super.releaseAll();
		// scapeBean is destroyed and nulled after the base release, so a later onIndexChanged does
		// not reload.
		if (scapeBean != null) {
			scapeBean.onDestroy();
			scapeBean = null;
		}
		if(renderer2 != null) {
			renderer2.releaseAll();
		}
		// renderer2 is nulled in every case, so a later onLoad builds a new SlideEffect.
		renderer2 = null;
	}



}
