/*
 * Runs GameView's frame loop on its own thread: while mRun is set, it locks the surface canvas,
 * has the sprite control draw and then update, posts the canvas, and waits out the frame period.
 * It reads all of its state from the owning view, which stops it by clearing mRun and joining.
 */
package com.brilezo.lock.myview;

import android.graphics.Canvas;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.log.FileLogger;

/**
 * 动画的主线程
 * 
 */
class GameLoop extends Thread {
	final GameView gameView;

	GameLoop(GameView view) {
		gameView = view;
	}

	public void run() {
		// A period of zero or less would skip the wait entirely, so 40 ms is used instead.
		if (gameView.loopTime <= 0) {
			gameView.loopTime = 40; // 动画的更新频率
		}
		while (gameView.mRun) {
			Canvas c = null;
			long lastTime = System.currentTimeMillis();
			try {
				c = gameView.mSurfaceHolder.lockCanvas(null);

				synchronized (gameView.mSurfaceHolder) {
					try {
						if (c != null && gameView.drfilter != null) {
							c.setDrawFilter(gameView.drfilter);
						}
						// draw
						if (gameView.mSpriteControl != null) {
							try {
								gameView.mSpriteControl.onPreDraw();
								gameView.mSpriteControl.onDraw(c, GlobalParam.widthScale,
										GlobalParam.heightScale, 0, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// update
						try {
							if (gameView.mSpriteControl != null) {
								gameView.mSpriteControl.onPreUpdate();
								gameView.mSpriteControl.onUpdate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posting in finally releases the canvas even when drawing throws.
				if (c != null) {
					gameView.mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
			// Yields until loopTime ms have passed since the frame began, and stops waiting early
			// if the clock goes backward. For example, with 50 ms and a 12 ms frame, it yields for
			// about 38 ms.
			do {
				Thread.yield();
			} while ((System.currentTimeMillis() < lastTime
					+ gameView.loopTime)
					&& (System.currentTimeMillis() >= lastTime));
		}
		FileLogger.debug("Tom", "******** surface run end...");
	}
}
