package com.brilezo.lock.diyscence1.widget;

import java.text.DecimalFormat;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

/**
 * Runs on the slider's pool thread to refresh the bubble text. Under the slider's lock it marks
 * rendering and clears pendingRedraws, then formats currentValue with two decimals into
 * valueLabel, e.g. 3.14159 becomes "3.14" and 0.5 becomes "0.50". It waits 20 ms, so touches in
 * that time are merged, and then clears rendering.
 */
final class ValueSliderRenderTask implements TaskHandler {
  final ValueSlider slider;

  ValueSliderRenderTask(ValueSlider slider) {
    this.slider = slider;
  }

  /** 在后台线程更新数值标签文字。 */
  @Override
  public final void handle(TaskArgs args) {
    synchronized (slider.lock) {
      slider.rendering = true;
      slider.pendingRedraws = 0; // 清空积压的刷新请求。
    }
    try {
      String text = new DecimalFormat("#0.00").format(slider.currentValue);
      slider.valueLabel.setText(text, slider.textPaint);
      try {
        Thread.sleep(20);
      } catch (InterruptedException ignored) {
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    slider.rendering = false; // 渲染结束。
  }

}
