/*
 * Represents one downloadable DIY resource as a tile in a WidgetListScene. It drives the tile from
 * the downloader callbacks (onProgress, onFinished, onCancelled) and the icon loader callback
 * (onIconReady). loadConfig fills resId and the state codes, and those must be set before
 * loadIcon, draw or applyItem run. draw reads the host's scroll offset and lazily creates the
 * host's shared badge sprites and progress ring. When a download completes, draw releases those
 * sprites again. applyItem chooses, in a fixed order, whether a tap cancels a download, starts a
 * download, re-applies the current selection, or hands the item to an ItemUseTask.
 */
package com.brilezo.lock.diy;

import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.DiyDownloadListener;
import com.brilezo.lock.diyscence1.DiySceneDownloader;
import com.brilezo.lock.diyscence1.DiySceneIconCallback;
import com.brilezo.lock.diyscence1.DiySceneIconLoader;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.log.FileLogger;

import javax.microedition.khronos.opengles.GL10;

/**
 * A diy content list item of {@link WidgetListScene}
 */
class DiyItem implements DiyDownloadListener, DiySceneIconCallback {
	DiyItem(WidgetListScene host) {
		this.host = host;
	}

	/**
	 * Tries the local icon first and falls back to a fetch. iconState 1 means the file should
	 * already be in the icons folder. iconState 0 or 2 means it has to come from
	 * DiySceneIconLoader. If iconState is 1 but the file does not exist, neither branch runs and
	 * iconTexture stays null.
	 */
	final void loadIcon() {
		if (iconTexture == null && iconState == 1) { // local icon is available
			if (FlockerUtils.getDiyFile(
					"/DockLock_Full/Scene1/Icons/" + iconName).exists()) {
				iconTexture = TextureLoader.loadTexture(GlobalParam.getStoragePath() +
						"/DockLock_Full/Scene1/Icons/" + iconName);
			}
		}
		
		if (iconTexture == null && (iconState == 2  || iconState == 0)) { // icon has to be fetched
			// Marks the icon as being fetched; onIconReady later switches iconState to 1 and calls
			// back into this method.
			iconState = 2;
			DiySceneIconLoader.addCallback(resId, this);
			DiySceneIconLoader.enqueueIcon(resId);
		}
	}
	
	void refreshSelected() {
		// resId must already be set by loadConfig, otherwise this throws a NullPointerException.
		selected = resId.equals(host.selectedCode);
	}	

	@Override
	public final void onProgress(long cur, long total) {
		// Converts byte progress to degrees. For example, cur 50 and total 200 give 90°. The step
		// is a tenth of the remaining gap, so draw closes it in about ten frames. A total of zero
		// makes the float division give Infinity or NaN.
		targetAngle = cur * 360.0f/total;
		// angleStep is recomputed on every progress report, so each report restarts the ten-frame
		// approach from the current angle.
		angleStep = (targetAngle-currentAngle)/10;
	}

	final void loadConfig(JsonDiyConfig jsonPair) {
		resId = jsonPair.getResid();
		iconName = jsonPair.getIconName();
		binName = jsonPair.getBinfile();
		state = jsonPair.getState();
		iconState = jsonPair.getIconstate();
		refreshSelected();
	}

	@Override
	public final void onIconReady(String filePath) {
		if (AppFeatures.debugLog) FileLogger.info("msg", "onDownEnd iconname:" + filePath + ",resid:" + resId);
		// loadIcon appends iconName to the icons folder path, so the delivered value is used as a
		// name inside that folder.
		iconName = filePath;
		iconState = 1;
		// The callback is unregistered before loadIcon runs; with iconState now 1, loadIcon does
		// not register it again.
		DiySceneIconLoader.removeCallback(resId);
		loadIcon();
	}

	void draw(GL10 gl, GlCanvas canvas) {
		WidgetListScene h = host;
		
		float xOffset = 0;
		if (h.widgetScroller != null) {
			xOffset = h.widgetScroller.getOffset();
		}
		// Tiles move with the host scroller; without a scroller they stay at posX.
		float leftX = posX + xOffset;
		float ts = h.textSize;
		
		// background
		canvas.fillRect(
			gl,
			leftX, leftX + h.itemWidth2,
			posY,  posY + h.itemSize,
			highlighted? 0xb2000000 : 0xb2252525);
		
		boolean showIcon = false;
		int icon = 0;
		
		// State codes as used here: 0 needs download, 1 ready, 2 needs update, 3 downloading, 4
		// error. The update badge appears only while the host reports a network connection.
		if (this.state==2) { // 需要更新
			if (h.updateIcon == null) {
				h.initUpdateIcon();
			}
			if (h.networkOk) {
				showIcon = true;
				icon = 1;
			}				
		} else if (this.state==0) { // the item needs to be downloaded
			if (h.downIcon == null) {
				h.initDownIcon();
			}
			showIcon = true;
			icon = 2;
		} else if (this.state==4) { // error
			if (h.errorIcon == null) {
				h.initErrorIcon();
			}
			showIcon = true;
			icon = 3;
		} else if (this.state==3) { // downloading
			if (h.progressRing == null) {
				h.initProgressRing();
			}
			
        	// The ring is drawn into the stencil, then the translucent fill is drawn under the
        	// stencil test. The ring sweeps 360 minus currentAngle, so it shrinks as progress
        	// grows.
        	if (h.progressRing != null) {
        		GlCanvas.beginStencilWrite(gl);
        		try {
	        		// Moves toward the target by angleStep and clamps at the target, so an
	        		// overshooting step never leaves the ring past the reported progress.
	        		if (this.currentAngle<this.targetAngle) {
	        			this.currentAngle += this.angleStep;
	        			if (this.currentAngle>this.targetAngle) {
	        				this.currentAngle=this.targetAngle; 
	        			}	
	        		}
	        		float pcx = (leftX + h.itemWidth2/2.0f);
		            float pcy = (posY + h.itemSize/2.0f);
		            h.progressRing.draw(gl, canvas, pcx, pcy, 0, 360.0f-this.currentAngle);
		            GlCanvas.beginStencilTest(gl);
		            canvas.fillRect(
		        			gl,
		        			leftX, leftX + h.itemWidth2,
		        			posY,  posY + h.itemSize,
		        			0x4cffffff);
	        		// Completion happens only after onFinished(true) set animating and the ring
	        		// has caught up. The item then becomes ready, and the host's shared sprites
	        		// are released. Later draws recreate them through the host's init methods when
	        		// they are needed.
	        		if (this.animating && Math.abs(this.targetAngle-this.currentAngle)<0.001f) {
	        			animating = false;
	        			
	        			state = 1;
	        			
	        			if (h.updateIcon != null) {
	        				h.updateIcon.release();
	        				h.updateIcon = null;
	        			}
	        			
	        			if (h.progressRing != null) {
	        				h.progressRing.release();
	        				h.progressRing = null;
	        			}
	        			
	        			if (h.downIcon != null) {
	        				h.downIcon.release();
	        				h.downIcon = null;
	        			}
	        			
	        			if (h.errorIcon != null) {
	        				h.errorIcon.release();
	        				h.errorIcon = null;
	        			}
	        		}
	        		
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The stencil is always ended, because exceptions inside the block are caught
				// above.
				GlCanvas.endStencil(gl);
        	}
		}
		
		Sprite iconSprite = null;
		if (showIcon) {
			if (icon == 1) {
				iconSprite = h.updateIcon;
			} else if(icon == 2){
				iconSprite = h.downIcon;
			} else if(icon == 3){
				iconSprite = h.errorIcon;
			}
		} 
		// A selected item always shows the select badge, replacing any status badge.
		if (selected) {
			showIcon = true;
			iconSprite = h.selectIcon;
		}
		// The icon is inset by half of itemRadius on every side.
		canvas.drawTexture(gl, iconTexture,
				leftX + h.itemRadius/2.0f, posY+h.itemRadius/2.0f, h.itemWidth2-h.itemRadius, h.itemSize-h.itemRadius);
		
		if (showIcon) {			
			// The badge sits in the bottom-right corner, pulled in by iconInset plus four times
			// the text size.
			float off = 4*ts;			
			canvas.drawTexture(gl,
					iconSprite,
					leftX + h.itemWidth2 - h.iconInset - h.iconSize - off,
					posY + h.itemSize - h.iconInset - h.iconSize - off,
					h.iconSize, h.iconSize);
		}		
	}

	@Override
	public final void onFinished(boolean succ) {
		pendingLoad = false;
		if (succ) {
			if (pendingClear) {
				pendingClear = false;
				host.selectedCode = "";
			}

			animating = true;
		}
	}

	void releaseIcon() {
		// A locked icon keeps its texture; resetIcon clears the lock first so it can be released.
		if (iconTexture != null && !iconLocked) {
			iconTexture.release();
			iconTexture = null;
		}
	}

	@Override
	public final void onCancelled() {
		// pendingLoad is set here, so the next applyItem call takes its cancel branch unless the
		// completion animation is running.
		pendingLoad = true;
		state = 3;
	}

	void resetIcon() {
		try {
			iconLocked = false;
			releaseIcon();
			// Unregisters from both loaders so no callbacks reach this item after it is reset; any
			// exception is printed and swallowed.
			DiySceneIconLoader.removeCallback(resId);
			DiySceneDownloader.removeListener(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void applyItem() {
			// One fixed scene and resource pair is applied synchronously here and bypasses every
			// download and busy check. A second fixed pair ignores taps completely.
			if(host.sceneCode.equals("190002") && resId.equals("110000")){
				host.showingTip = true;

				host.initTip();
				LockSettings set2 = new LockSettings();
				host.applyTimeDate(set2, resId, binName);
				set2.close();
				if (AppFeatures.debugLog) FileLogger.info(     "msg", "touse resid:" + resId + ",binname:"+ binName);
				host.tickItems();
				
				StatisticsReporter.reportDiyDate(resId);
				host.showingTip = false;
				return;
			}else if (host.sceneCode.equals("290002") && resId.equals("210000")){
				return;
			}
			// While a download is pending, a tap cancels it. During the completion animation, a
			// tap is ignored instead.
			if (pendingLoad) {
				if (!animating) {
					pendingLoad = false;
					DiySceneDownloader.cancel(resId);
				}
				return;
			}
			// Without network, an item needing an update falls through and applies its existing
			// content, and every other state shows a toast. With network, a download is queued.
			// pendingClear is set for update and error states so that onFinished clears the
			// selection.
			if (state == 0 || state == 2 || state == 4 || state == 3) {
				if (!host.networkOk) {
					if (state != 2) {
						DialogHelper.showToastResource(FLockerApp.appContext,
									R.string.diy_txt_nonet_tip);
						return;
					}
				} else {
					
					pendingClear = false;
					if (state == 2 || state == 4) {
						pendingClear = true;
					}
					DiySceneDownloader.addListener(resId, this);
					DiySceneDownloader.enqueue(resId);
					return;
				}
			}
			// busy is set while an apply is running here or in ItemUseTask, so repeated taps are
			// dropped.
			if (busy) return;
			
			// Tapping the already selected item re-saves only for folderType 1; other types just
			// close the settings.
			if (resId.equals(host.selectedCode)) {
				busy = true;
				host.showingTip = true;
				
				LockSettings set = new LockSettings();
				if (host.folderType == 1) {		
					host.initTip();
					host.applyTimeDate(set, resId, binName);
					host.showingTip = false;
				}
				if (AppFeatures.debugLog) FileLogger.info(     "msg", "cur touse resid:" + resId + ",binname:"+ binName);
				set.close();
				
				busy = false;				
				host.showingTip = false;
				return;
			} else {
				// Any other item is applied by ItemUseTask on the main pool.
				GlobalParam.mainPool.submit(null, null, new ItemUseTask(this));
			}
	}

	final WidgetListScene host;
	
	String resId;
	String iconName;
	/**
	 * Copied from the config and passed, together with resId, to the host and engine when the item
	 * is applied.
	 */
	String binName = null;
	Sprite iconTexture;
	
	int state;
	/**
	 * 0 no icon yet, 1 available locally, 2 being fetched.
	 */
	int iconState;
	
	float posX, posY;
	
	/**
	 * Only changes the background shade in draw.
	 */
	boolean highlighted;
	boolean selected;
	
	/**
	 * True from onCancelled until applyItem cancels the download or onFinished runs.
	 */
	boolean pendingLoad;
	boolean pendingClear;
	boolean busy;
	
	boolean animating;
	
	boolean iconLocked = false;
	
	/**
	 * Angles in degrees; currentAngle trails targetAngle by angleStep per frame while downloading.
	 */
	float currentAngle;
	float angleStep;
	float targetAngle;
}
