/*
 * Draws a horizontal value slider with GL and maps the thumb position to a float between minValue
 * and maxValue. The constructor scales the geometry, shrinks the usable length by the thumb width,
 * works out the value per pixel, and builds a white-tinted mask sprite for the value bubble.
 * onTouchEvent moves the thumb, clamps it, computes currentValue, tells the listener, and submits
 * a ValueSliderRenderTask that formats the value into valueLabel. draw paints the track and the
 * thumb and, while dragging, the bubble with the label. The task shares currentValue, valueLabel,
 * textPaint, rendering, pendingRedraws and the lazily created lock with this class.
 */
package com.brilezo.lock.diyscence1.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.daemon.DaemonPool;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Slider bar with value access.
 */
public final class ValueSlider {
  private Sprite barTexture;
  private NinePatchTexture dragBarTexture; // 拖动条。
  private Sprite bubbleTexture;
  private Sprite bubbleMask;
  private Sprite thumbTexture;
  private int maskWidth;
  private int maskHeight;
  private int[] maskPixels;
  private int[] tintedPixels;
  private int trackColor = 0xffdbdbdb;
  /**
   * The full track, as the drawn background; thumb centres are kept inside the narrower valueRect.
   */
  private RectF trackRect;
  private float trackX;
  private float trackY;
  private float trackLength; // 拖动条长度，水平方向。
  private float trackHeight;
  private float hitPadding = 10; // 点击有效区域超过拖动条四周的宽度
  private boolean dragging; // 是否正在拖动（显示数值气泡）
  private float thumbWidth = 16;
  private float thumbHeight = 16;
  private float thumbX;
  private float touchY;
  private RectF hitRect;
  /**
   * Inset half a thumb width at each end, so the thumb image never extends past the track.
   */
  private RectF valueRect; // 滑块中心可移动的范围。
  private float minValue;
  private float maxValue;
  /**
   * Example: min 0, max 100, track 216 and scale 1 give a usable length of 216 − 16 = 200, so each
   * pixel is worth 0.5.
   */
  private float valueScale; // 值的缩放率，minValue与maxValue的差除以拖动条长度。
  /**
   * Written in onTouchEvent and read by ValueSliderRenderTask on the pool thread.
   */
  float currentValue; // 当前值。
  private float lastValue; // 上次值。
  private DaemonPool animator;
  private ValueChangeListener listener;
  private float scale;
  int pendingRedraws;
  boolean rendering;
  Object lock = null; // 同步锁。
  private float bubbleWidth = 50;
  private float bubbleHeight = 50;
  TextLabel valueLabel;
  Paint textPaint;
  private boolean offsetEnabled;

  public ValueSlider(float trackX, float trackY, float trackLength, float trackHeight,
      float minValue, float maxValue, float scale) {
    this.scale = scale;

    this.trackX = trackX * scale;
    offsetEnabled = false;
    // offsetEnabled is false, so trackY is always measured from the screen height minus the scaled
    // long side.
    this.trackY = (offsetEnabled ? 0 : GlobalParam.usableHeight + GlobalParam.navBarHeight
        - GlobalParam.longSide * this.scale)
        + trackY * scale;
    this.trackLength = trackLength * scale;
    this.trackHeight = trackHeight * scale;
    hitPadding *= scale;
    this.minValue = minValue;
    this.maxValue = maxValue;
    trackRect = new RectF(this.trackX, this.trackY, this.trackX + this.trackLength, this.trackY
        + this.trackHeight);
    thumbWidth *= scale;
    thumbHeight *= scale;
    // After this, trackLength equals valueRect's width, which valueScale depends on.
    this.trackLength -= thumbWidth;
    valueRect = new RectF(trackRect.left + (thumbWidth / 2.0f), trackRect.top, trackRect.right
        - (thumbWidth / 2.0f), trackRect.bottom);

    // The touch area is hitPadding larger than valueRect on every side.
    hitRect = new RectF(valueRect.left - hitPadding, valueRect.top - hitPadding, valueRect.right
        + hitPadding, valueRect.bottom + hitPadding);
    valueScale = (maxValue - minValue) / this.trackLength;

    thumbTexture = TextureLoader.loadTexture("IMAGES/ui_diy_word_circle.png");
    // set value
    float value = 0;
    this.minValue = minValue;
    this.maxValue = maxValue;
    valueScale = (maxValue - minValue) / this.trackLength;
    // Places the thumb for value 0; if minValue is above 0 the result lies left of valueRect and
    // is clamped to its left edge.
    thumbX = (value - this.minValue) / valueScale + valueRect.left;
    if (thumbX <= valueRect.left) {
      thumbX = valueRect.left;
    } else if (thumbX >= valueRect.right) {
      thumbX = valueRect.right;
    }

    // for bubble image
    bubbleWidth *= scale;
    bubbleHeight *= scale;
    bubbleTexture = TextureLoader.loadTexture("IMAGES/ui_diy_color_bg.png");
    Bitmap mask = TextureLoader.loadBitmap("Scene1/ui_diy_color_bg_mask.pg");
    maskWidth = mask.getWidth();
    maskHeight = mask.getHeight();
    maskPixels = new int[maskWidth * maskHeight];
    mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
    mask.recycle();
    tintedPixels = new int[maskWidth * maskHeight];
    bubbleMask = new Sprite();
    // The mask takes the bubble texture's size, so the mask pixels must hold at least that many
    // entries.
    bubbleMask.setBitmap(createMaskBitmap(bubbleTexture.getWidth(), bubbleTexture.getHeight()));

    valueLabel = new TextLabel();
    textPaint = new Paint();
    textPaint.setColor(0xff000000);
    textPaint.setTextSize(12.0f * this.scale);
    textPaint.setAntiAlias(true);

    dragBarTexture = TextureLoader.loadNinePatch("dragBarBg", R.drawable.drag_bar_bg);
  }

  public final void release() {
    try {
      if (animator != null) {
        animator.shutdown();
        animator = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (listener != null) {
        listener = null;
      }

      if (barTexture != null) {
        barTexture.release();
        barTexture = null;
      }
      if (thumbTexture != null) {
        thumbTexture.release();
        thumbTexture = null;
      }
      // Nulling lock after the pool shuts down means the next onTouchEvent that notifies would
      // create a new one.
      lock = null;
      maskPixels = null;
      tintedPixels = null;
      valueRect = null;
      hitRect = null;
      trackRect = null;
      if (bubbleTexture != null) {
        bubbleTexture.release();
        bubbleTexture = null;
      }
      if (bubbleMask != null) {
        bubbleMask.release();
        bubbleMask = null;
      }
      if (valueLabel != null) {
        valueLabel.release();
        valueLabel = null;
      }
      textPaint = null;
      if (dragBarTexture != null) {
        dragBarTexture.release();
        dragBarTexture = null;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Builds the bubble's backing shape: the mask pixels with each non-transparent pixel made white
   * and its alpha kept. It reuses tintedPixels as scratch space.
   */
  private Bitmap createMaskBitmap(int whiteRegionMaskWidth, int whiteRegionMaskHeight) {
    Bitmap b = Bitmap.createBitmap(whiteRegionMaskWidth, whiteRegionMaskHeight,
        Bitmap.Config.ARGB_8888);
    int mask = whiteRegionMaskWidth * whiteRegionMaskHeight;
    System.arraycopy(maskPixels, 0, tintedPixels, 0, mask);
    int color = Color.WHITE;
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);

    for (int j = 0; j < mask; j++) {
      int a = Color.alpha(tintedPixels[j]);
      if (a > 0) {
        tintedPixels[j] = Color.argb(a, red, green, blue);
      }
    }
    b.setPixels(tintedPixels, 0, whiteRegionMaskWidth, 0, 0, whiteRegionMaskWidth,
        whiteRegionMaskHeight);
    return b;
  }

  /**
   * 设置初始值
   * 
   * @param value : 初始数值。
   */
  public final void setValue(float value) {
    // Clamps the value first, then clamps the thumb again in case of float rounding. Only the
    // thumb moves; currentValue, the label and the listener stay unchanged until the next touch.
    if (value < minValue) {
      value = minValue;
    } else if (value > maxValue) {
      value = maxValue;
    }
    thumbX = (value - minValue) / valueScale + valueRect.left;
    if (thumbX <= valueRect.left) {
      thumbX = valueRect.left;
    } else if (thumbX >= valueRect.right) {
      thumbX = valueRect.right;
    }
  }

  /**
   * 滑动条滑动过程中回调。在后台线程更新数值标签。
   */
  private void scheduleRedraw() {
    if (animator == null) {
      animator = new DaemonPool(1, 12);
    }
    // Each call submits a new task; the concurrency limits come from the single pool, which is
    // created lazily.
    animator.submit(null, null, new ValueSliderRenderTask(this));
  }

  /**
   * Sets the listener in order to know the value was changed.
   * 
   * @param listener The listener
   */
  public final void setListener(ValueChangeListener listener) {
    this.listener = listener;
  }

  public final void draw(GL10 gl, GlCanvas canvas) {
    if (trackRect != null && dragBarTexture != null) {
      // 背景,trackRect 区域。
      canvas.drawTexture(gl, dragBarTexture, trackRect.left, trackRect.top, trackRect.width(),
          trackRect.height());
      if (barTexture != null) {
        // barTexture is drawn over the track only when it has been set.
        canvas.drawTexture(gl, barTexture, trackRect);
      }
    }

    if (thumbTexture != null) {
      float tmpScale = thumbWidth / (float) thumbTexture.getWidth();
      // The thumb is scaled to thumbWidth and centred on thumbX and on valueRect's vertical
      // centre.
      canvas.drawTextureScaled(gl, thumbTexture, thumbX - thumbWidth / 2, valueRect.centerY()
          - (thumbHeight / 2), tmpScale, tmpScale, 1f);
    }
    if (dragging && bubbleTexture != null && bubbleMask != null) {
      float tmpScale = bubbleWidth / (float) bubbleTexture.getWidth();
      float tmpX = thumbX - bubbleWidth / 2;
      // The bubble sits just above valueRect, and the label is centred in it below.
      float tmpY = valueRect.top - bubbleHeight;
      // The white mask goes first so the bubble image is drawn on top of it.
      canvas.drawTextureScaled(gl, bubbleMask, tmpX, tmpY, tmpScale, tmpScale, 1f);
      canvas.drawTextureScaled(gl, bubbleTexture, tmpX, tmpY, tmpScale, tmpScale,
          1f);

      valueLabel.draw(gl, canvas, thumbX - valueLabel.getWidth() / 2,
          valueRect.top - bubbleHeight / 2 - valueLabel.getHeight() / 2);
    }

    // Requests merged while a task ran are submitted once here, because the task resets the count.
    if (pendingRedraws > 0 && !rendering) {
      scheduleRedraw(); // 有积压的刷新请求时再次提交。
    }
  }

  /**
   * 触摸事件回调，修改选取点（棒体中心位于valueRect），回调初始化时的callback事件处理监听。
   */
  public final boolean onTouchEvent(TouchTracker touchTrack) {

    // 依据触摸时是否满足事件区域(点中拖动条,拖动多次时执行--从选取点移动至滑动点)。
    float x = touchTrack.getCurPos().x;
    float y = touchTrack.getCurPos().y;
    // A release ends dragging even outside the hit area, so the bubble never stays on screen.
    if (touchTrack.isDisabled()) { // 释放时无论位置都结束拖动。
      dragging = false;
    }
    if (hitRect != null && hitRect.contains(x, y)) {
      // 点中有效区域，继续处理。
    } else {
      return false; // 未点中进度条*Rect(包括padding)，直接返回false。
    }

    if (touchTrack.isDisabled()) { // 释放结束.
      dragging = false;
    } else if (touchTrack.isPressed() && !touchTrack.isDragging()) {// 开始点击（短按及长按）.
      dragging = true;
      // A press jumps the thumb to the finger; drags then add deltas.
      thumbX = x;
      touchY = y;
    } else { // 拖动活动点
      thumbX += touchTrack.getDeltaX();
      touchY += touchTrack.getDeltaY();
    }

    // 确定拖动点实际移动x方向范围， range in valueRect.
    if (thumbX <= valueRect.left) {
      thumbX = valueRect.left;
    } else if (thumbX >= valueRect.right) {
      thumbX = valueRect.right;
    }

    // Example with valueScale 0.5 and min 0: a thumb 100 px right of valueRect.left gives 50; the
    // clamps below absorb float overshoot at the ends.
    currentValue = minValue + ((thumbX - valueRect.left) * valueScale);
    // 若当前currentValue值在(minValue~maxValue)范围，则直接使用该值。但如果在范围外，则使用对应的范围临界值。
    if (currentValue >= maxValue) {
      currentValue = maxValue;
    }
    if (currentValue <= minValue) {
      currentValue = minValue;
    }
    // The listener and the label task run only when the value actually changes, and the task is
    // submitted only if a listener is set.
    if (currentValue != lastValue) {
      lastValue = currentValue;
      if (listener != null) {
        listener.onValueChanged(currentValue);
        if (lock == null) {
          lock = new Object();
        }

        // 渲染流程。预览效果（拖动条上面显示的数值）
        synchronized (lock) {
          if (!rendering) { // true表示正在处理（由子线程置为false）
            scheduleRedraw();
          } else {
            pendingRedraws++;
          }
        }
      }
    }
    return true;
  }

}
