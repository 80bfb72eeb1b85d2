/*
 * View state that wraps a FastAppPanel built from "textapp.bin" and forwards update, draw and
 * touch calls to it. The panel is created and loaded in the constructor with a null GL. On pause
 * it is released and dropped, after which every callback does nothing until the activity installs
 * a new renderer.
 */
package com.brilezo.lock.fastapp;

import android.app.Activity;
import android.view.KeyEvent;

import com.brilezo.lock.object.functional.FastAppPanel;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;

import javax.microedition.khronos.opengles.GL10;

final class FastAppRenderer extends ViewState {
	//主调Activity
	final FastAppActivity activity;
	//快捷应用场景
	FastAppPanel scene;

	public FastAppRenderer(FastAppActivity activity, Activity ctx) {
		this.activity = activity;
		//直接加载界面
		try {
			scene = new FastAppPanel("textapp.bin", false, ctx); 
			scene.onLoad((GL10)null);
			scene.onDetach();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		if(scene != null){
			try {
				scene.releaseAll();
			} catch(Exception e){
			}
			// With scene null, update2, draw and handleEvent all return without effect.
			scene = null;
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onCreate() {
	}


	@Override
	public void update2() {
		//更新场景
		if(scene != null){
			// Called on every update pass, not only once.
			scene.onInit();
		}
	}

	@Override
	public void draw(GL10 gl10, GlCanvas glCanvas) {
		//防止NPE
		if(scene != null){
			try {
				scene.onDraw(gl10, glCanvas);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleEvent(TouchTracker touched) {
		try {
			if(scene != null){
				return scene.onTouch(touched);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent keyevent) {
		// Key events are never consumed here.
		return false;
	}
}
