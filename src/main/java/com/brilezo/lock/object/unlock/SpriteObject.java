/*
 * A movable scene element drawn with OpenGL in layers: back animation and texture, the
 * MovableObject items, front animation and texture, then the inherited image effect. setImage
 * fills the front or back slots, and move shifts all layers together. onTouch maps touches into
 * the object's rotated, scaled frame before offering them to the items. reset restores positions
 * and uses stored settings to decide whether the image effect stays.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.PointF;
import android.text.TextUtils;

import com.taltenia.Sprite;
import com.brilezo.lock.object.callback.PlaybackControl;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlMatrix;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public class SpriteObject extends BaseEffect {
	
    /**
     * move iterates this without a null check; releaseAll sets it to null.
     */
    protected MovableObject[] items;
	
	protected int frame;
	protected Sprite frontTexture, backTexture;
	protected float frontX, frontY, backX, backY;
	
	protected MovableObject frontEffect, backEffect;
	
	protected boolean animating;

    protected GlMatrix matrix = new GlMatrix();
    protected int currentIndex = 0;
    protected byte state;

	public SpriteObject(String group) {
		super(group);
	}

	@Override
	public void setActive(boolean active) {
	}

	/**
	 * Every layer shifts by the same delta so the parts stay aligned. Left and top are then
	 * recomputed from the anchor.
	 */
	@Override
	public final void move(float dx, float dy) {
		super.move(dx, dy);
		for (MovableObject o : items) {
			o.translate(dx, dy);
		}
		if (frontEffect != null)
			frontEffect.translate(dx, dy);
		if (backEffect != null)
			backEffect.translate(dx, dy);
		frontX += dx;
		frontY += dy;
		backX += dx;
		backY += dy;
		onTransformChanged();
	}

	@Override
	public final void onTransformChanged() {
		super.onTransformChanged();
		PointF anchor = computeAnchoredPoint(getOffsetX(), getOffsetY(),
				getAnchor(), getWidth(), getHeight());
		setLeft(anchor.x);
		setTop(anchor.y);
	}

    protected PlaybackControl listener = new CounterListener(this);

	public final void setListener(PlaybackControl l) {
		this.listener = l;
	}

	@Override
	protected void updateState() {
	}

    protected boolean dirty;

    /**
     * Draws back to front. When a folder is used and the image effect is absent or inactive, the
     * layers go under a rotation and scale about the hit rect centre, tinted with frameIndex. The
     * chain effect is drawn last, outside that transform, even when items is null.
     */
    @Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {
    	try {
    		// rotate and scale about the hit rect centre unless the image effect is playing
	    	if (isUseFolder() && (imageEffect != null && !imageEffect.active || imageEffect == null)) {
	    		matrix.setIdentity();
	    		GlCanvas.rotateAbout(matrix, hitRect.centerX(), hitRect.centerY(), angle, scale, scale);
	    		gl.glPushMatrix();
	    		canvas.pushMatrix(gl, matrix);
	    		canvas.setTint(frameIndex);
	    	}
	        if (items != null) {
	        	if (backEffect != null && backEffect.sprite != null) {
		        	backEffect.sprite.draw(gl, canvas);
		        	backEffect.sprite.update();
		        }
	        	
		        if (backTexture != null) {
		        	canvas.drawTextureScaled(gl, backTexture, backX, backY, getDensity(), getDensity());
		        }
		        
		        
		        for (MovableObject o : items) {
		        	if (o != null)
		        		o.draw(gl, canvas);
		        }
		        
		        if (frontEffect != null && frontEffect.sprite != null) {
		        	frontEffect.sprite.draw(gl, canvas);
		        	frontEffect.sprite.update();
		        }
	        	
		        if (frontTexture != null) {
	        		canvas.drawTextureScaled(gl, frontTexture, frontX, frontY, getDensity(), getDensity());
		        }
				if (imageEffect != null) {
					imageEffect.draw(gl, canvas);
				}
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
	        // Same test as the push above, so a pushed matrix and tint are undone even if drawing
	        // throws.
	        if (isUseFolder() && (imageEffect != null && !imageEffect.active || imageEffect == null)) {
	    		canvas.popMatrix(gl);
	    		gl.glPopMatrix();
	    		canvas.clearTint();
	    	}
    	}

		if (chainEffect != null) {
			chainEffect.draw(gl, canvas);
		}
    }
	
	/**
	 * Empty paths are ignored. Margins and sizes are multiplied by density, and delta is added to
	 * the vertical position.
	 */
	public final void setImage(GL10 gl, String path, float leftMargin, float bottomMargin, float width, float height, float delta, boolean front) {
		if (TextUtils.isEmpty(path))
			return;
		
		// ".bin" files are animations, anything else is a plain texture
		if (path.endsWith(".bin")) {
			MovableObject imageEffect = createEffect();
			imageEffect.sprite = loadSound(path);
			
	    	imageEffect.enabled = false;
			imageEffect.left = leftMargin * getDensity();
			imageEffect.top = bottomMargin * getDensity() + delta;
			imageEffect.width = width * getDensity();
			imageEffect.height = height * getDensity();

			if (imageEffect.sprite != null) {
				imageEffect.sprite.load(gl);
				imageEffect.sprite.setPosition(imageEffect.left, imageEffect.top);
				imageEffect.sprite.setFrame(0);
			}
			if (front) {
				frontEffect = imageEffect;
			} else {
				backEffect = imageEffect;
			}
			
		} else {
			Sprite t = loadImageTexture(path);
			if (t != null) {
				// The origin is margin minus size, scaled: leftMargin 100, width 40 and density 2
				// give x = 120.
				float x = (leftMargin - width) * getDensity();
				float y = (bottomMargin - height) * getDensity() + delta;

				if (front) {
					frontX = x;
					frontY = y;
				} else {
					backX = x;
					backY = y;
				}
				t.render(gl);
			}
			// Assigned even when loading failed, so a bad path clears the texture previously in
			// that slot.
			if (front) {
				frontTexture = t;
			} else {
				backTexture = t;
			}
		}
	}

	/**
	 * Works on a copy so the unchanged tracker still reaches handleTouch and super.onTouch.
	 * Exceptions are printed, and the touch then falls through to super.onTouch.
	 */
	@Override
	public final boolean onTouch(TouchTracker touchTracker) {
		try {
			TouchTracker copy = new TouchTracker();
			touchTracker.copyTo(copy);
			
			float x = touchTracker.getStartPos().x;
			float y = touchTracker.getStartPos().y;
			float x2 = touchTracker.getLastTouchPos().x;
			float y2 = touchTracker.getLastTouchPos().y;
			float x3 = touchTracker.getCurPos().x;
			float y3 = touchTracker.getCurPos().y;
			
			// map the touch into the rotated and scaled frame of this object
			if (isUseFolder()) {
				copy.setStartPos(FlockerUtils.transformPoint(x, y, getHitRect().centerX(), getHitRect().centerY(), angle, scale, scale));
				copy.setLastTouchPos(FlockerUtils.transformPoint(x2, y2, getHitRect().centerX(), getHitRect().centerY(), angle, scale, scale));
				copy.setCurPos(FlockerUtils.transformPoint(x3, y3, getHitRect().centerX(), getHitRect().centerY(), angle, scale, scale));
				PointF pointF = FlockerUtils.transformPoint(touchTracker.getScale(), touchTracker.getDy(), 0, 0, angle, scale, scale);
				copy.setDx(pointF.x);
				copy.setDy(pointF.y);
			}
			if (handleTouch(touchTracker, copy)) {
				return true;
			}
			if (items != null) {
				// While an unlock is requested, every touch is consumed here. enabled is set only
				// once the copy reports a locked move.
				if (unlockRequested) {
					if (copy.isMoveLocked()) {
						enabled = true;
					}
					return true;
				}
				// Once finished, only the item at currentIndex may take the touch; an out-of-range
				// index passes it on.
				if (finished) {
					if (currentIndex < items.length && items[currentIndex].handleTouch(copy))
						return true;
				} else {
					// Every non-null item receives the touch, even after one has consumed it;
					// consumed only records that at least one did.
					boolean consumed = false;
					for (MovableObject o : items) {
						if (o != null) {
							if (o.handleTouch(copy) && !consumed) {
								consumed = true;
							}
						}
					}
					if (consumed)
						return true;
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

		return super.onTouch(touchTracker);
	}

	@Override
	protected void onReset() {
	}

	/**
	 * The image effect is reactivated only if SceneCodeSettings still holds its flag, read by
	 * folder key when a folder is used and by group otherwise. If not, the image effect and any
	 * chain effect are released and cleared. quiet also stops and reloads the sound player.
	 */
	public void reset(boolean quiet) {			
		try {
			unlockRequested = false;
			if (items != null) {
				for (MovableObject o : items) {
					if (o != null)
						o.resetPosition();
				}
				currentIndex = 0;
			}
			if (imageEffect != null) {
				boolean result = false;
				SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext)	;
				boolean useFolder = isUseFolder();
				result = (useFolder ? settings.isFlagByKey(getFolder()) : settings.isSceneOpen(getGroup()));
				settings.close();
				
				if (!result) {
					imageEffect.active = false;
					imageEffect.pressed = false;
					imageEffect.release();
					imageEffect = null;
					if (chainEffect != null) {
						chainEffect.release();
						chainEffect = null;
					}
				} else {
					imageEffect.activate();
				}
			}
			
			if (soundPlayer != null && quiet) {
				soundPlayer.stop();
				soundPlayer.reload();
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		
	}
	
	/**
	 * After the inherited release, the items, animations and textures are freed and set to null,
	 * as are the listener and the matrix.
	 */
	@Override
	public void releaseAll() {
		super.releaseAll();
		if (items != null) {
			for (MovableObject o : items) {
				o.dispose();
			}
			items = null;
		}
		listener = null;
		if (backEffect != null) {
			backEffect.dispose();
			backEffect = null;
		}
		if (frontEffect != null) {
			frontEffect.dispose();
			frontEffect = null;
		}
		if (frontTexture != null) {
			frontTexture.release();
			frontTexture = null;
		}
		if (backTexture != null) {
			backTexture.release();
			backTexture = null;
		}
		if (matrix != null) {
			matrix.setIdentity();
			matrix = null;
		}
	}
	
	/**
	 * setImage's ".bin" branch dereferences the result, so a subclass must override this to load
	 * animations.
	 */
	public MovableObject createEffect() {
		return null;
	}
    

}
