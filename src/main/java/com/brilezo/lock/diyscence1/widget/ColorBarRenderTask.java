package com.brilezo.lock.diyscence1.widget;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.taltenia.Sprite;

/**
 * Runs on the ColorBar's pool thread to build the colour preview. It marks the owner as rendering
 * and clears its pending count under owner.lock, then tints every mask pixel that has some alpha
 * with the selected RGB and keeps that alpha. It wraps the result in a new sprite and swaps it
 * into previewTexture, releasing the old one. Any exception is printed, and rendering is cleared
 * at the end so that the owner can submit again.
 */
final class ColorBarRenderTask implements TaskHandler {
  final ColorBar owner;

  ColorBarRenderTask(ColorBar owner) {
    this.owner = owner;
  }

  /** 按当前选择的颜色生成预览图。 */
  @Override
  public final void handle(TaskArgs args) {
    synchronized (owner.lock) {
      owner.rendering = true;
      owner.pendingRedraws = 0;
    }
    try {
      Sprite texture = new Sprite();
      int color = owner.selectedColor;
      // The size comes from markerTexture, so maskPixels and tintedPixels must hold at least width
      // × height entries, or arraycopy throws and the catch prints it.
      int whiteRegionMaskWidth = owner.markerTexture.getWidth();
      int whiteRegionMaskHeight = owner.markerTexture.getHeight();
      Bitmap b = Bitmap.createBitmap(whiteRegionMaskWidth, whiteRegionMaskHeight,
          Bitmap.Config.ARGB_8888);
      int maskLength = whiteRegionMaskWidth * whiteRegionMaskHeight;
      // Copying from the untouched mask each time stops earlier tints from building up.
      System.arraycopy(owner.maskPixels, 0, owner.tintedPixels, 0, maskLength);

      int red = Color.red(color);
      int green = Color.green(color);
      int blue = Color.blue(color);

      for (int j = 0; j < maskLength; j++) {
        int a = Color.alpha(owner.tintedPixels[j]);
        // Fully transparent pixels keep their value, so the circle's outline shape stays the same.
        if (a > 0) {
          owner.tintedPixels[j] = Color.argb(a, red, green, blue);
        }
      }
      b.setPixels(owner.tintedPixels, 0, whiteRegionMaskWidth, 0, 0, whiteRegionMaskWidth,
          whiteRegionMaskHeight);
      texture.setBitmap(b);

      // The old preview sprite is released before the new one takes its place.
      if (owner.previewTexture != null) {
        owner.previewTexture.release();
      }
      owner.previewTexture = texture;

      try {
        // Keeps rendering true for 20 ms more, so touches in that window only add to
        // pendingRedraws.
        Thread.sleep(20);
      } catch (InterruptedException ignored) {
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    owner.rendering = false;
  }
}
