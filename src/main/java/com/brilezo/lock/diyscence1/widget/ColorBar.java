/*
 * Renders a horizontal colour picker bar with GL and turns touches on it into a colour. The
 * constructor loads a circular mask's pixels and draws the colour array as a rounded gradient
 * bitmap. onTouchEvent maps the touch x to a fraction of the bar, blends the two neighbouring
 * colours, tells the listener, and submits a ColorBarRenderTask that tints the mask into
 * previewTexture. draw shows the bar and, while dragging, the tinted preview under the marker
 * image above the touch point. The task shares selectedColor, the pixel buffers, previewTexture,
 * rendering and pendingRedraws with this class, and the lock is created on the first colour
 * change, before any task is submitted.
 */
package com.brilezo.lock.diyscence1.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.daemon.DaemonPool;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * 颜色选择条。<br>
 * 支持触摸选择自定义颜色。<br>
 * 支持多颜色平滑过渡。
 */
public final class ColorBar {

  // 默认颜色数据（初始状态时使用）
  private static final int[] defaultColors = {
      0xffc0fa2b,
      0xff06b608,
      0xff00f1de,
      0xff0375f2,
      0xff00288b,
      0xff9d5ce9,
      0xfff198fe,
      0xffc20606,
      0xfffefe32,
      0xffffffff,
      0xff000000,
  };
  /**
   * setColors stores the caller's array reference, so later changes to that array also change the
   * picked colours.
   */
  private int[] colors = defaultColors;// 操作颜色数据
  /**
   * Multiplied by scale once in the constructor, like the other marker sizes below.
   */
  private float borderWidth = 10; // 点击有效区域超过颜色条四周的宽度
  private float markerGap = 15;
  private float markerOffsetY = 15;
  private float markerSize = 50; // 圆形选择图大小（正方形）
  private float markerOffsetX = 50;
  /**
   * Written in onTouchEvent and read by ColorBarRenderTask on the pool thread.
   */
  int selectedColor; // 记录曾经选择的颜色
  Sprite markerTexture; // 圆形背景图
  Sprite previewTexture; // 圆形预览图
  Object lock = null; // 同步锁
  boolean rendering; // 渲染任务运行时为true
  int pendingRedraws; // 渲染任务运行期间积压的刷新请求数
  /**
   * Starts at 0, so the first touch notifies unless the picked colour is exactly 0.
   */
  private int lastColor; // 上一次选取过颜色
  private int maskWidth;
  private int maskHeight;
  int[] maskPixels;
  int[] tintedPixels;
  private float scale;
  private boolean dragging; // 是否正在拖动（显示预览）
  private float touchX;
  private float touchY;
  private RectF barRect;
  private RectF hitRect; // 颜色条及四周的有效触摸范围。
  private float barX;
  private float barY;
  private boolean offsetEnabled;
  private float barWidth; // 颜色条宽度。
  private float barHeight;
  private Sprite barTexture; // 颜色过渡条的渐变图，使用shader实现。
  private Paint paint;
  private DaemonPool animator;
  private ColorChangeListener listener;

  /**
   * 颜色分量线性插值。
   * 
   * @return 插值结果
   */
  private static int interpolate(int start, int end, float percent) {
    // Rounds rather than truncates, e.g. interpolate(0, 255, 0.5f) = 0 + round(127.5) = 128.
    return start + Math.round(percent * (end - start));
  }

  public ColorBar(float barScreenWidth, float scale) {
    // 读取圆形预览的掩码像素。
    Bitmap mask = TextureLoader.loadBitmap("Scene1/ui_diy_color_bg_mask.pg");
    maskWidth = mask.getWidth();
    maskHeight = mask.getHeight();
    maskPixels = new int[maskWidth * maskHeight];
    mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
    mask.recycle();
    tintedPixels = new int[maskWidth * maskHeight];

    this.scale = scale;
    barX = 66 * scale; // 颜色条水平坐标。
    offsetEnabled = false;
    // offsetEnabled was just set to false, so the bar is always placed from the screen height
    // minus the scaled long side; the added term is zero.
    barY = (offsetEnabled ? 0 : GlobalParam.usableHeight + GlobalParam.navBarHeight
        - GlobalParam.longSide * this.scale)
        + (0) * this.scale;
    barWidth = barScreenWidth * scale;
    barHeight = 6 * scale;

    // for 多颜色渐变
    paint = new Paint();
    paint.setAntiAlias(true);
    barRect = new RectF(barX, barY, barX + barWidth, barY + barHeight);
    borderWidth *= scale;
    // The touch area extends borderWidth past every edge of the bar, so a thin bar is still easy
    // to hit.
    hitRect = new RectF(barRect.left - borderWidth, barRect.top - borderWidth,
        barRect.right + borderWidth, barRect.bottom + borderWidth);
    markerGap *= scale;
    markerOffsetY *= scale;
    markerSize *= scale;
    markerOffsetX *= scale;

    markerTexture = TextureLoader.loadTexture("IMAGES/ui_diy_color_bg.png");

    // Must run last, because it needs paint, barWidth, barHeight and scale already set.
    rebuildBarTexture(); // 生成颜色条。
  }

  /**
   * 设置颜色条的垂直位置。
   * 
   * @param dx : 相对屏幕底部的偏移量（未缩放）
   * @param dy : 缩放率
   */
  public final void setBarPosition(float dx, float dy) {
    // The base height is recomputed, so repeated calls do not add up; the bar moves only
    // vertically and barX stays.
    barY = (offsetEnabled ? 0 : (GlobalParam.usableHeight + GlobalParam.navBarHeight
        - GlobalParam.longSide * scale));
    barY += dx * dy;
    barRect.offsetTo(barRect.left, barY);
    // Keeps the touch area borderWidth above the bar's new top.
    hitRect.offsetTo(hitRect.left, barRect.top - borderWidth);
  }

  /**
   * 设置颜色条的颜色值，修改后自动更新显示颜色。
   * 
   * @param colors
   */
  public final void setColors(int... colors) {
    this.colors = colors;
    rebuildBarTexture(); // 重新构建颜色条。
  }

  /**
   * 根据颜色数组colors，多色渐变生成颜色条。
   */
  private void rebuildBarTexture() {
    if (paint != null) {
      // Null positions spread the colours evenly along the gradient; the shader is set only while
      // paint exists, and release() clears paint.
      paint.setShader(new LinearGradient(0, 0, barWidth, barHeight, colors, null,
          Shader.TileMode.MIRROR));
    }
    // Releases the previous sprite so that rebuilding on each setColors call does not keep old
    // textures.
    if (barTexture != null) {
      barTexture.release();
      barTexture = null;
    }
    barTexture = new Sprite();
    Bitmap bgBitmap = Bitmap.createBitmap((int) barWidth, (int) barHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bgBitmap);
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
        | Paint.ANTI_ALIAS_FLAG));
    RectF bgRect = new RectF(0, 0, (int) barWidth, (int) barHeight);

    // A radius of half the height gives the bar semicircular ends.
    canvas.drawRoundRect(bgRect, (int) barHeight / 2, (int) barHeight / 2, paint);
    Paint strokePaint = new Paint();
    strokePaint.setAntiAlias(true);

    // stroke
    strokePaint.setColor(0xcc000000);
    strokePaint.setStyle(Paint.Style.STROKE);
    // The translucent black outline is one unscaled pixel wide, multiplied by scale.
    strokePaint.setStrokeWidth(1 * scale);
    canvas.drawRoundRect(bgRect, (int) barHeight / 2, (int) barHeight / 2, paint);

    canvas.drawRoundRect(bgRect, (int) barHeight / 2, (int) barHeight / 2, strokePaint);
    barTexture.setBitmap(bgBitmap); // 颜色条图像资源。
  }

  /**
   * 在后台线程生成颜色预览图。
   */
  private void scheduleRender() {
    if (animator == null) {
      // One pool is created lazily and reused for every preview task until release().
      animator = new DaemonPool(1, 12);
    }
    animator.submit(null, null, new ColorBarRenderTask(this));
  }

  public final void setListener(ColorChangeListener l) {
    this.listener = l;
  }

  public final void draw(GL10 gl, GlCanvas canvas) {
    // 绘制多颜色渐变的颜色条，使用shader实现。
    if (barTexture != null) {
      if (!barTexture.isLoaded()) {
        barTexture.render(gl); // 首次绘制时上传纹理
      }
      canvas.drawTextureAligned(gl, barTexture.getTextureId(), barX, barY,
          barTexture.getWidth(), barTexture.getHeight(), 0, 1.0f);
    }

    // 绘制选择器上方预览颜色图
    if (dragging && markerTexture != null && previewTexture != null) {
      // Scales the marker texture so its width matches markerSize on screen.
      float scalePercent = markerSize / markerTexture.getWidth(); // 缩放率
      float markerX = touchX - markerSize / 2; // 图案中心水平坐标与颜色条触摸的坐标点对齐。
      float markerY = barRect.top - markerOffsetY - markerOffsetX;
      // The preview is drawn first so the marker image lies on top of it.
      canvas.drawTextureScaled(gl, previewTexture, markerX, markerY, scalePercent, scalePercent,
          1.0f);
      canvas.drawTextureScaled(gl, markerTexture, markerX, markerY, scalePercent, scalePercent,
          1.0f);
    }
    // Requests that came in while a task was running are merged into one new task, because the
    // task resets pendingRedraws to zero when it starts.
    if (pendingRedraws > 0 && !rendering) {
      scheduleRender(); // 有积压的刷新请求时再次提交。
    }
  }

  /**
   * 处理触摸事件，返回是否点中颜色条（含四周有效区域）。
   */
  public final boolean onTouchEvent(TouchTracker touchTrack) {

    // 依据触摸时是否满足事件区域(点中选择颜色条,拖动多次时执行--从选取点移动至滑动点)。
    float x = touchTrack.getCurPos().x;
    float y = touchTrack.getCurPos().y;
    if (hitRect != null && hitRect.contains(x, y)) {
      // 点中有效区域，继续处理。
    } else {
      return false;
    }

    if (touchTrack.isDisabled()) { // 释放结束.
      dragging = false;
    } else if (touchTrack.isPressed() && !touchTrack.isDragging()) {// 开始点击（短按及长按）.
      dragging = true;
      touchX = x; // 选取起始点
      touchY = y;
    } else { // 拖动活动点
      touchX += touchTrack.getDeltaX();
      touchY += touchTrack.getDeltaY();
    }
    // 确定x方向实际移动范围
    if (touchX <= barRect.left) { // 左边界.
      touchX = barRect.left;
    } else if (touchX >= barRect.right) { // 右边界
      touchX = barRect.right;
    }

    // 计算并返回当前颜色值.
    int colors[] = this.colors;
    float colorValue = (touchX - barRect.left) / barRect.width();

    if (colorValue <= 0) {
      selectedColor = colors[0];
    } else if (colorValue >= 1f) {
      selectedColor = colors[colors.length - 1];
    } else {
      // With the 11 default colours and colorValue 0.55, value = 5.5, so the colour blends
      // colors[5] and colors[6] at 50%.
      float value = colorValue * (colors.length - 1);
      int firstIndex = (int) value;
      float percent = value - firstIndex;
      int firstColor = colors[firstIndex];
      int lastColor = colors[firstIndex + 1];

      int a = interpolate(Color.alpha(firstColor), Color.alpha(lastColor), percent);
      int r = interpolate(Color.red(firstColor), Color.red(lastColor), percent);
      int g = interpolate(Color.green(firstColor), Color.green(lastColor), percent);
      int b = interpolate(Color.blue(firstColor), Color.blue(lastColor), percent);
      selectedColor = Color.argb(a, r, g, b);
    }

    // 对返回的颜色值进行callback（交给事件处理线程）
    if (selectedColor != lastColor) {
      lastColor = selectedColor;
      if (listener != null) {
        listener.onColorChanged(selectedColor);
        if (lock == null) {
          lock = new Object();
        }
        // 渲染流程。预览效果（取色的预览小球）
        synchronized (lock) {
          if (!rendering) { // true表示正在处理（由子线程置为false）
            scheduleRender();
          } else {
            pendingRedraws++;
          }
        }
      }
    }
    return true;
  }

  public final void resetColors() {
    // Restores the shared default array and rebuilds the bar.
    colors = defaultColors;
    rebuildBarTexture();
  }

  public final void release() {
    try {
      // The pool is shut down first, before the textures and buffers it uses are released.
      if (animator != null) {
        animator.shutdown();
        animator = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (markerTexture != null) {
        markerTexture.release();
        markerTexture = null;
      }

      if (previewTexture != null) {
        previewTexture.release();
        previewTexture = null;
      }

      if (listener != null) {
        listener = null;
      }
      maskPixels = null;
      tintedPixels = null;
      colors = null;
      paint = null;
      if (barTexture != null) {
        barTexture.release();
        barTexture = null;
      }
      barRect = null;
      hitRect = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
