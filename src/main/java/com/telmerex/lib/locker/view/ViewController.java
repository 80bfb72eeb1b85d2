package com.telmerex.lib.locker.view;

import android.graphics.Canvas;

import com.telmerex.lib.graphics.gl10.view.TouchTracker;

/**
 * A controller that updates, draws and handles gestures for a BaseView.
 */
public interface ViewController {
	
    /**
     * Update state.
     */
	public void onUpdate();

    /**
     * Render anything on canvas.
     */
	public void drawFrame(Canvas canvas);
	
	/**
	 * Notify the change of orientation.
	 */
	public boolean onOrientationChanged();
	
	/**
	 * Handle touch gesture state.
	 * 
	 * @param tracker touch gesture recorder
	 */
	public boolean onGesture(TouchTracker tracker);
	
	/**
	 * Release resources.
	 */
	public void release();

}
