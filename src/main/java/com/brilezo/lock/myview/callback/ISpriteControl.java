/*
 * Contract for a sprite's lifecycle: pre-draw, drawing onto a Canvas with four float placement
 * values, pre-update, update and destroy.
 */
package com.brilezo.lock.myview.callback;

import android.graphics.Canvas;

/**
 * 精灵类基本接口类
 */
public interface ISpriteControl {

	/**
	 * 更新渲染场景
	 */
	void onPreDraw();

	public void onDraw(Canvas canvas, float x, float y, float w, float h);

	void onDestroy();

	void onPreUpdate();

	void onUpdate();
}
