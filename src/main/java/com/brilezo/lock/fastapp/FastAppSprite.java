/*
 * Controls a floating, draggable view that rests against the left or right screen edge. It holds
 * two bitmaps: sprites[0], drawn while useFirstSprite is set and mirrored when anchored right, and
 * sprites[1], drawn otherwise, for example while dragging or sliding. onGesture tells a tap from a
 * drag on release; a drag release computes a step so that onUpdate slides the view to the nearer
 * edge over a few frames. A broadcast receiver registered in the constructor swaps the sprite set
 * at runtime, and release() unregisters it and frees the bitmaps.
 */
package com.brilezo.lock.fastapp;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.WindowManager;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.service.FastAppService;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.gl10.memory.BitmapMemObject;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.view.BaseView;
import com.telmerex.lib.locker.view.ViewController;

public final class FastAppSprite implements ViewController {

	/**
	 * When global scaling is active the bitmap is scaled by the width and height factors using the
	 * shared matrix; otherwise it is drawn unscaled at the origin.
	 */
	private static void drawSprite(Canvas canvas, BitmapMemObject sprite) {
		if (null != sprite) {
			Bitmap bitmap = sprite.getBitmap();
			Paint paint = sPaint;
			if (null != bitmap && null != canvas && !bitmap.isRecycled()) {
				if (GlobalParam.isScaled) {
					matrix.reset();
					matrix.postScale(GlobalParam.widthScale, GlobalParam.heightScale);
					matrix.postTranslate(0, 0);
					canvas.drawBitmap(bitmap, matrix, (null == paint) ? sPaint : paint);
				} else {
					canvas.drawBitmap(bitmap, 0, 0, (null == paint) ? sPaint : paint);
				}
			}
		}
	}

	//精灵动画是否完成的标识
	boolean settled = true;
	//是否使用第一个精灵动画的标识
	boolean useFirstSprite = true;

	/**
	 * A slide moves one third of the distance per frame for two frames, then snaps the last third
	 * (see onUpdate).
	 */
	private int stepCount = 3;
	private int frameCount;
	private float dragStep;

	/**
	 * Slot 0 holds the idle sprite and slot 1 the other one; release() sets the array to null.
	 */
	private BitmapMemObject[] sprites = null;
	private float screenWidth;
	private boolean anchoredLeft = true;

	public FastAppSprite(BaseView view) {
		this.view = view;
		
		sprites = new BitmapMemObject[2];
		//加载资源图片
		try {
			// Without an app context, choice 0 is used, which falls to the default folder.
			if (null != FLockerApp.appContext) {
				int choice = FlockerPreferences.getDeskspriteChoice();
				loadSpriteSet(choice);
			} else {
				loadSpriteSet(0);
			}
			// SpriteChangeReceiver reloads the sprite set when this action arrives; nothing is
			// registered when there is no app context.
			IntentFilter spriteFilter = new IntentFilter("com.brilezo.lock.fastsprite.change");
			if(null != FLockerApp.appContext) {
				FLockerApp.appContext.registerReceiver(spriteReceiver, spriteFilter);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	void loadSpriteSet(int id) {
		// Id 2 and every unlisted id, including 0, load the same folder.
		switch (id) {
		case 1:
			loadSprites("FastView/niaoshu/");
			break;
		case 2:
			loadSprites("FastView/mier/");
			break;
		case 3:
			loadSprites("FastView/niaoni/");
			break;
		default:
			loadSprites("FastView/mier/");
			break;
		}
		
	}

	/**
	 * Field initializers run before the constructor body, so the receiver exists when the
	 * constructor registers it.
	 */
	private BroadcastReceiver spriteReceiver = new SpriteChangeReceiver(this);
	public static Paint sPaint;

	public static Matrix matrix;

	static {
		sPaint = new Paint();
		sPaint.setAntiAlias(true);

		matrix = new Matrix();
	}

	@Override
	public void release() {
		try{
		// Setting the receiver to null makes a second release() skip unregistering.
		if(spriteReceiver != null){
		    if(FLockerApp.appContext != null){
		    	try {
		    		FLockerApp.appContext.unregisterReceiver(spriteReceiver);
		    	} catch(Exception e){
		    		e.printStackTrace();
		    	}
		    }
		    spriteReceiver = null;
		}
		if(sprites != null) {
			for(BitmapMemObject sprite : sprites){
				if(sprite != null && sprite.getBitmap() != null){
					sprite.release();
				}
			}
			// A null array makes drawFrame return early.
			sprites = null;
		}
		} catch(Exception e){
			e.printStackTrace();
		}
    }

	BaseView view;

	@Override
	public void onUpdate() {
		try{
	    // When at rest, a view found at neither edge, for example after being moved elsewhere, is
	    // snapped back to its anchored edge.
	    if (settled || null == view) {
	             if (useFirstSprite) {
	                   if (null != view && 0 != view.getScreenX() && view.getScreenX() != (screenWidth - view.getWidth())) {
	                            if (anchoredLeft) {
	                                  view.dragTo(0, view.getScreenY());
	                             } else {
	                                  view.dragTo(screenWidth - view.getWidth(), view.getScreenY());
	                             }
	                       }
	                }
	          } else {
	               if (null != view) {
	                          view.dragTo((view.getScreenX() + dragStep), view.getScreenY());
	                          frameCount++;
	                          // Trace: screenX 300, width 120, screen 1080, anchored left,
	                          // dragStep -100. The first call moves to 200 (frameCount 1), the
	                          // second moves to 100 and, with frameCount 2, snaps to 0 and
	                          // settles.
	                          if (frameCount == (stepCount - 1)) {
	                                  if (anchoredLeft) {
	                                         view.dragTo(0, view.getScreenY());
	                                      } else {
	                                             view.dragTo(screenWidth - view.getWidth(), view.getScreenY());
	                                       }
	                                  frameCount = 0;
	                                 settled = true;
	                                 useFirstSprite = true;
	                              }
	                         }
	             }
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void drawFrame(Canvas canvas) {
            try {
                         // After release() sprites is null, so nothing is drawn.
                         if (null == canvas || null == sprites) {
                               return;
                          }
                         if (useFirstSprite) {
                            if (null != sprites[0] && null != sprites[0].getBitmap()) {
                                       if (null != view) {
                                                if (anchoredLeft) {
                                                         drawSprite(canvas, sprites[0]);
                                                       } else {
                                                               Bitmap bitMap = sprites[0].getBitmap();
                                                                // Right-aligns the sprite inside the view: view
                                                                // width 200, sprite 100 px and scale 1.5 give x =
                                                                // 50.
                                                                float x = view.getWidth() - (sprites[0].getWidth() * GlobalParam.widthScale);

                                                                matrix.reset();
                                                               if (GlobalParam.isScaled) {
                                                                       // Mirroring about the origin puts the bitmap at
                                                                       // [-s*w, 0]; translating by x + s*w moves its left
                                                                       // edge to x. Both axes use widthScale here.
                                                                       matrix.postScale(-GlobalParam.widthScale, GlobalParam.widthScale);
                                                                      matrix.postTranslate(x + GlobalParam.widthScale * bitMap.getWidth(),
                                                                                     0);
                                                                } else {
                                                                        // Mirroring about the bitmap's centre keeps it
                                                                        // within [0, w] before the shift by x.
                                                                        matrix.postScale(-1, 1, bitMap.getWidth() / 2,
                                                                                       bitMap.getHeight() / 2);
                                                                       matrix.postTranslate(x, 0);
                                                                }
                                                               canvas.drawBitmap(bitMap, matrix, sPaint);
                                                        }
                                                 }
                                    }
                           } else {
                                  if (null != sprites[1] && null != sprites[1].getBitmap()) {
                                              drawSprite(canvas, sprites[1]);
                                        }
                             }
                     } catch (Exception e) {
                            e.printStackTrace();
                      }
	}


	@Override
	public boolean onGesture(TouchTracker touched) {
		try{
			if (null != view) {
				// 正在拖动
				if (touched.isDragging()) {
					// Any drag switches to sprites[1], even while a slide is still running.
					useFirstSprite = false;
				}
				// 动画未完成时不响应
				if (!settled) {
					// While sliding, gestures are consumed and ignored.
					return true;
				}
				// 对图标的响应
				if (touched.isDisabled()) {
					// Movement under 8 px on both axes between the start and last positions counts
					// as a tap.
					boolean flag = (touched.isDisabled() && Math.abs(touched.getStartPos().x - touched.getLastTouchPos().x) < 8.0F && Math
							.abs(touched.getStartPos().y
									- touched.getLastTouchPos().y) < 8.0F);
                    // 判断是拖动还是点击
					if (!flag) {
						// 拖动
						if (touched.isDragging()) {
							settled = false;
							useFirstSprite = false;
							// With frameCount just reset, the following check always passes.
							frameCount = 0;
							// 计算吸附到屏幕边缘的步长
							if (frameCount == 0) {
								// 右半屏
								if ((view.getScreenX() + view.getWidth() / 2) > (screenWidth / 2)) {
									dragStep = (screenWidth - view.getScreenX() - view
											.getWidth())
											/ stepCount;
									anchoredLeft = false;
								} else {
									dragStep = -(float) view.getScreenX() / stepCount;
									anchoredLeft = true;
								}
							}
							return true;
						}

						// Moved beyond the tap threshold without dragging: not handled.
						return false;
					}

					// 点击：吸附到最近的屏幕边缘
					if ((view.getScreenX() + view.getWidth() / 2) > (screenWidth / 2)) {
						view.dragTo(screenWidth - view.getWidth(), view.getScreenY());
						anchoredLeft = false;
					} else {
						view.dragTo(0, view.getScreenY());
						anchoredLeft = true;
					}
					settled = true;
					useFirstSprite = true;
					try{
					// A null service instance throws here and is caught, so the snap above still
					// stands.
					FastAppService.getInstance().requestReposition();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onOrientationChanged() {
		if(null != FLockerApp.appContext){
			try{
			// The screen width is refreshed for the new orientation before the service removes the
			// dock view.
			screenWidth = ((WindowManager)FLockerApp.appContext.getSystemService("window")).getDefaultDisplay().getWidth();
			if(FastAppService.getInstance() != null){
				FastAppService.getInstance().removeDockView();
			}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}


	void loadSprites(String path) {
		// Each slot's old bitmap is released before the slot is replaced, so a set change does not
		// keep both sets in memory.
		Bitmap bitmap = BitmapUtils.loadAssetBitmap(FLockerApp.appContext, path + "speedwelt.png");
		if (sprites[0] != null && sprites[0].getBitmap() != null) {
			sprites[0].release();
		}
		sprites[0] = new BitmapMemObject(path + "speedwelt.png");

		sprites[0].setBitmap(bitmap);
		
		Bitmap bitmap2 = BitmapUtils.loadAssetBitmap(FLockerApp.appContext, path + "speednotwelt.png");
		if (sprites[1] != null && sprites[1].getBitmap() != null) {
			sprites[1].release();
		}
		sprites[1] = new BitmapMemObject(path + "speednotwelt.png");

		sprites[1].setBitmap(bitmap2);

		if(null != FLockerApp.appContext) {
			// screenWidth is set here and in onOrientationChanged; until then it is 0.
			screenWidth = ((WindowManager)FLockerApp.appContext.getSystemService("window"))
					.getDefaultDisplay().getWidth();
		}
	}

	/**
	 * Only the flag changes: drawFrame mirrors at once, but onUpdate moves the view only when it
	 * is at neither edge.
	 */
	public void setAnchorRight(){
		anchoredLeft = false;
	}
}
