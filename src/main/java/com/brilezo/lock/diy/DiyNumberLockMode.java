/*
 * Edits the number-lock unlock style in the DIY editor. Its constructor and onResume read the
 * stored bin name, falling back to the first unlock style, and load a DiyButtonScene on a
 * background thread. While that thread runs, draw shows a loading animation. Afterwards it draws
 * the button scene, plus a guide animation once until the guide is marked shown in DiyPrefs. A tap
 * on the back area calls onTap, which writes the button and word styles into LockSettings and
 * clears the host layer. onPause releases every sprite and the scene, and onResume recreates them.
 */
package com.brilezo.lock.diy;

import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.DiyElementView;
import com.brilezo.lock.diyscence1.NamePairPredicate;
import com.brilezo.lock.object.unlock.DiyButtonScene;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.object.unlock.UnlockTip;
import com.brilezo.lock.prefs.DiyPrefs;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class DiyNumberLockMode extends DiyElementView implements
		NamePairPredicate {
	private byte mode;
	private LockScene host;
	DiyButtonScene numberLock;
	String binName;
	String channelId;

	/**
	 * Written by the init and show tasks around loadScene and read by draw on the rendering side.
	 */
	boolean loading=false;

	private Sprite backTexture;
	private RectF backRect;
	private float buttonWidth, buttonHeight;
	private boolean backPressed;
	private float lineWidth=5;
	private float progressWidth;
    private com.taltenia.sprite.anim.Sprite loadingAnim;
    private com.taltenia.sprite.anim.Sprite guideAnim;
    private float guideOffset;
    
    /**
     * Persisted through the DiyPrefs splash flag, so the guide plays only until it has been
     * dismissed once.
     */
    private boolean guideShown;
	public DiyNumberLockMode(LockScene host, byte model) {
		super(model);
		this.host = host;

		buttonWidth = 24*getUnitScale();
		buttonHeight = 24*getUnitScale();

		channelId = DiySceneDao.getSelectedCode(FLockerApp.appContext);
		progressWidth = (235.0f)*getUnitScale();       
        loadingAnim =   new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext, "LOC_SPRITE/", "cjdiy_loading.bin", -1);
        guideAnim =   new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext, "LOC_SPRITE/", "cjdiy_anniuyindao.bin", -1);
        guideOffset = 7*getUnitScale();
        
        DiyPrefs prefs = new DiyPrefs(FLockerApp.appContext);
        guideShown = prefs.isSplashShown();
        prefs.flush();
        
        lineWidth*=getUnitScale();
		int dockSize = (int) getBarSize();
		
		backTexture = TextureLoader.loadTexture("IMAGES/ui_newdiy_back.png");
		// The back button is vertically centred in the view height and starts right after the dock
		// bar.
		backRect = new RectF(dockSize,(height-buttonHeight)/2,dockSize+buttonWidth,(height+buttonHeight)/2);
		
		LockSettings ls = new LockSettings();
		numberLock = new DiyButtonScene();
		
		binName = ls.getExtraText();
		
		// Falls back to the first entry of unlockStyles when no bin name is stored.
		if (TextUtils.isEmpty(binName)) binName = LockScene.unlockStyles.get(0).filebin;
		// The scene loads on its own thread, so the constructor returns before numberLock is
		// usable and loading covers the gap.
		Thread t = new Thread(new DiyNumberLockInitTask(this), "DiyNumberLockMode_init");
		t.start();

		ls.close();		
		
	}
	
	@Override
	public final void update2() {
		super.update2();
		// Guide sequence: action 0 switches to 1 at its last frame. handleEvent switches 1 to 2 on
		// touch release. When action 2 reaches its last frame, the guide is persisted as shown.
		if (!guideShown) {
			// the guide animation finished its last frame
			if (guideAnim != null && guideAnim.getFrame() == guideAnim.getFrameCount()-1) {
				if (guideAnim.getAction() == 0) {
					guideAnim.setAction(1);
				} else if (guideAnim.getAction() == 2) {
					guideShown = true;
					DiyPrefs prefs = new DiyPrefs(FLockerApp.appContext);
					prefs.setSplashShown(guideShown);
					prefs.flush();
				}
			}
		}
	}

	@Override
	protected final void onStateChanged(byte model) {
		this.mode = model;
	}

	@Override
	public final void draw(GL10 gl, GlCanvas canvas) {
		super.draw(gl, canvas);
		if (isOpened() && numberLock != null) {
			if( loading){
				// The loading animation is drawn centred horizontally, progressWidth below the top
				// of the scene area.
				loadingAnim.drawAt(gl, canvas, GlobalParam.minScreenSize/2.0f, height+progressWidth);
			loadingAnim.update();
			} else {
			numberLock.draw(gl, canvas);
			if (!guideShown) {
				// The screen is dimmed from the top down to endOffset, and the guide is drawn just
				// below the number-lock buttons.
				canvas.fillRect(gl, 0, GlobalParam.minScreenSize, 0, endOffset, 0x90000000);
				guideAnim.drawAt(gl, canvas, GlobalParam.minScreenSize/2.0f, height+numberLock.getButtonHeight()+guideOffset);
				guideAnim.update();
			}
			}
		} 
		// The back icon is always drawn, at 0.6 alpha while pressed.
		canvas.drawTexture(gl, backTexture, backRect,backPressed?0.6f:1f);
	}
	
	@Override
	public final boolean handleEvent(TouchTracker tracker) {
		// Until the guide is dismissed, touches only advance the guide and never reach the back
		// button or numberLock.
		if (!guideShown) {
			if (tracker.isDisabled() && guideAnim != null && guideAnim.getAction() == 1) {
				guideAnim.setAction(2);
			}
		} else {
			// A touch starting inside the back area arms backPressed. That area is widened by 15
			// scaled units to the right and spans the full view height.
			if (tracker.isMoveLocked()) {
				float xs = tracker.getStartPos().x;
				float ys = tracker.getStartPos().y;
				float comfortW = 15*getUnitScale();
				if (backRect != null && xs >= 0 && 
						xs <= comfortW+backRect.right && ys >= 0 && ys <= height) {
					backPressed = true;
					return true;
				}
			} else if(tracker.isDisabled()){
				// onTap fires only if the touch was armed and released inside the same widened
				// area; otherwise the press is cleared.
				float xend = tracker.getLastTouchPos().x;
				float yend = tracker.getLastTouchPos().y;
				float comfortW = 15*getUnitScale();
				if (backPressed && xend >= 0 && 
						xend <= comfortW+backRect.right && yend >= 0 && yend <= height) {
					onTap();
					backPressed = false;
					return true;
				}
				backPressed = false;
			}
			// Every touch not consumed by the back area is forwarded to the button scene.
			numberLock.onDiyTouch(tracker);
		}
		return true;
	}
	

	@Override
	public final boolean matches(String binName, String groupCode) {
		// Always false, whatever bin name or group code is given.
		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		LockSettings ls = new LockSettings();
		
		// binName and channelId are cleared in onPause, so they are read again here before the
		// show task uses them.
		binName = ls.getExtraText();
		if (TextUtils.isEmpty(binName)) binName = LockScene.unlockStyles.get(0).filebin;
		ls.close();		
		
		if (channelId == null) channelId = DiySceneDao.getSelectedCode(FLockerApp.appContext);
		if (backTexture == null) backTexture = TextureLoader.loadTexture("IMAGES/ui_newdiy_back.png");
		if (loadingAnim == null) loadingAnim = new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext, "LOC_SPRITE/", "cjdiy_loading.bin", -1);
		if (guideAnim == null) guideAnim = new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext, "LOC_SPRITE/", "cjdiy_anniuyindao.bin", -1);
		if (numberLock == null) numberLock = new DiyButtonScene();
		
		// Reloads the scene with mode byte 1 and then resets the selected region to 0.
		Thread t = new Thread(new DiyNumberLockShowTask(this), "DiyNumberLockMode_onShow");
		t.start();		
		mode = 0;
		selectRegion(mode);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		// Frees every sprite and the button scene; onResume checks each one for null and recreates
		// it.
		if (backTexture != null) {
			backTexture.release();
			backTexture = null;
		}
		
		if( loadingAnim != null){
			loadingAnim.release();
			loadingAnim = null;
		}
		
		if( guideAnim != null){
			guideAnim.release();
			guideAnim = null;
		}
		
		binName = null;
		channelId = null;
		if (numberLock != null) {
			numberLock.release();
			numberLock = null;
		}

	}	

	
	@Override
	public final void onCreate() {
		super.onCreate();
		if (numberLock != null) {
			// Clears any input left in the button scene when the view is created.
			numberLock.resetInput();
		}
	}
	
	@Override
	public final boolean onTap() {
		if (host != null) {
			LockSettings ls = new LockSettings();

			// default unlock style
			ls.setFloatSetting(DiyUnlockObject.scaleKey, 1f);
			ls.setFloatSetting2(DiyUnlockObject.rotateKey, 0f);
			ls.setIntSetting(DiyUnlockObject.colorKey, 0xffffffff);
			
			ls.setScaleFloat(numberLock.getButtonAlpha(), channelId);
			ls.setScaleFloat3(numberLock.getButtonSize(), channelId);
			ls.setScaleIndex(numberLock.getButtonColor(), channelId);
			
			ls.setIndexScale(numberLock.getDefWordColor(), channelId);
			ls.setScaleFloat2(numberLock.getDefWordSize(), channelId);
			ls.setSecondaryText(numberLock.getFontName());
			
			// The scene-code guide is reset only when the chosen bin differs from the stored one.
			if (!binName.equals(ls.getExtraText())) {
				ls.setExtraText(binName);
				SceneCodeSettings si = new SceneCodeSettings(FLockerApp.appContext);
				SceneCodeSettings.setSceneCodeGuideFor("", GlobalParam.pageCount, channelId);
				si.close();
			}
			
			numberLock.applyStyle(ls, binName, channelId);

			ls.setLogoText2("210000");
			ls.setResIdText("diy_unlock_v10.bin");
			ls.close();

			// If the current unlock object shows an UnlockTip, its round restarts so the new style
			// is visible.
			if (host.currentObject instanceof DiyUnlockObject) {
				final DiyUnlockObject ulo = (DiyUnlockObject) host.currentObject;
				if (ulo.getMainElement() instanceof UnlockTip) {
					((UnlockTip) ulo.getMainElement()).restartRound();
				}
			}
			host.clearLayer();
		}
		return true;
	}

}
