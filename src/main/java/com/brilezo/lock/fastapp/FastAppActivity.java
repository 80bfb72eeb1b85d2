/*
 * Hosts a translucent GL view drawn above the window and loads its content off the creation path.
 * onCreate prepares the global screen parameters, the shared task pool and a paused, transparent
 * renderer with no state. Each onResume starts rendering and submits a FastAppLoadCallback, which
 * installs a FastAppRenderer as the renderer's state. onPause tears that state down, clears the
 * memory pool and stops rendering, so every resume builds the panel again.
 */
package com.brilezo.lock.fastapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.daemon.DaemonPool;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.graphics.gl10.view.GameRenderer;
import com.telmerex.lib.graphics.gl10.view.GameView;
import com.telmerex.lib.graphics.gl10.view.ViewState;
import com.telmerex.lib.graphics.EglConfigChooser;
import com.telmerex.lib.graphics.EglConfigs;

@SuppressLint("WrongCall")
public class FastAppActivity extends Activity {
	private GameView gameView;
	/**
	 * Package-visible so FastAppLoadCallback can set a state on it.
	 */
	GameRenderer renderer;

	/**
	 * Points at the live activity from onCreate until onDestroy, and is null otherwise.
	 */
	public static FastAppActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_test_desk);
		//载入屏幕参数
		GlobalParam.initScreenParams(getApplicationContext(), false);
		//View初始化并对应于Activity
		gameView = (GameView) findViewById(R.id.glSurfaceViewTest);
		
		// The pool is global and created only when absent, so other code may already have created
		// and be sharing it.
		if(GlobalParam.downloadPool == null) {
			GlobalParam.downloadPool = new DaemonPool(1, 6);
		}
		
		//管理View内容渲染、事件分发
		if(renderer == null){
			// The surface height covers the usable height plus the navigation bar.
			renderer = new GameRenderer(GlobalParam.minScreenSize, GlobalParam.usableHeight+GlobalParam.navBarHeight);
		}
		//透明背景及管理器设置到桌面中
		renderer.makeTransparent();
		// Nothing is drawn until the load task gives the renderer a state.
		renderer.pause();
		// Top z-order, a translucent EGL config and a translucent surface format together let the
		// screen below show through wherever nothing is drawn.
		gameView.setZOrderOnTop(true);
		gameView.setEGLConfigChooser(new EglConfigChooser(
				EglConfigs.TRANSLUCENT));
		gameView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		//设置背景及管理器
		gameView.setRenderer(renderer);
		// Frames are drawn only on request, not continuously.
		gameView.setRenderMode(GameView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	protected void onDestroy() {
		try{
		super.onDestroy();
		if(gameView != null){
			gameView.destroy();
		}
		// Clearing the fields lets pending work see that the activity is gone.
		gameView = null;
		renderer = null;
		instance = null;
		} catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the down event stops the default back handling, and onKeyUp then finishes
		// explicitly.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			// The state's own onPause runs before it is detached; for FastAppRenderer that
			// releases its panel.
			if(renderer.getState() != null){
				renderer.getState().onPause();
			}
			renderer.setState((ViewState)null);
			MemoryPool.clear();
		} catch(Exception e){
			e.printStackTrace();
		}
		// Outside the try, so rendering stops even when the state teardown throws.
		gameView.stopRendering();
	}

	@Override
	protected void onResume() {
		try{
			super.onResume();
			gameView.setTouchSlop(GlobalParam.widthScale,
					GlobalParam.heightScale);
			gameView.startRendering();
			
			//submit loading of view async
			if(null != GlobalParam.downloadPool){
				// A new load is submitted on every resume; with no pool nothing loads and the view
				// stays empty.
				GlobalParam.downloadPool.submit(null, null, new FastAppLoadCallback(this));
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
