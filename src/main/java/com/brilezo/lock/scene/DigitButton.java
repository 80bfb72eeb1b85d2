/*
 * Draws one numbered key of the pad. While the key is pressed or still shrinking after release, it
 * draws the pad's shared digitGlow fan and moves glow and fade one step per frame toward the
 * targets PadButton set in press() or release(). When idle it draws the circle texture and a
 * fixed-colour digitHalo instead. The digit image is drawn last in every state, centred on the key
 * at the pad's effectWidth by effectHeight.
 */
package com.brilezo.lock.scene;

import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

final class DigitButton extends PadButton
{
  /**
   * Image loaded per key as the digit followed by .png; drawing it is skipped while it is null, as
   * after onPause.
   */
  Sprite texture;
  int digit;
  final PasswordPad pad;
  
  DigitButton(PasswordPad pad)
  {
    super(pad);
    this.pad = pad;
  }
  
  @Override
  final void draw(GL10 gl, GlCanvas canvas)
  {
    try
    {
      if ((this.pressed) || (this.shrinking))
      {
        if (this.growing)
        {
          this.pad.digitGlow.setColor(this.glow, this.fade, this.fade, this.fade);
          this.pad.digitGlow.draw(gl, canvas, this.centerX, this.centerY);
          if (this.glow < this.glowTarget)
          {
        	  this.glow += this.glowStep;
            if (this.glow > this.glowTarget) {
            this.glow = this.glowTarget;
            }
          }
          if (this.fade < this.fadeTarget)
          {
            this.fade += this.fadeStep;
            if (this.fade > this.fadeTarget) {
              this.fade = this.fadeTarget;
            }
          }
        }
        else if (this.shrinking)
        {
          this.pad.digitGlow.setColor(this.glow, this.fade, this.fade, this.fade);
          this.pad.digitGlow.draw(gl, canvas, this.centerX, this.centerY);
          if (this.glow > this.glowTarget)
          {
        	  this.glow -= this.glowStep;
            if (this.glow < this.glowTarget) {
            this.glow = this.glowTarget;
            }
          }
          if (this.fade > this.fadeTarget)
          {
            this.fade -= this.fadeStep;
            if (this.fade < this.fadeTarget) {
              this.fade = this.fadeTarget;
            }
          }
          // The clamps above make both values land exactly on their targets, so this float
          // equality ends the shrink and the key returns to its idle drawing on the next frame.
          this.shrinking = !((this.fade == this.fadeTarget) && (this.glow == this.glowTarget));
          if (!this.shrinking)
          {
        	  this.glow = 0.0F;
        	  this.fade = 0.0F;
          }
        }
      }
      else
      {
        if (this.pad.circleTexture != null) {
          canvas.drawTexture(gl, this.pad.circleTexture, this.centerX - this.radius, this.centerY - this.radius, this.radius + this.radius, this.radius + this.radius);
        }
        this.pad.digitHalo.setColor(0.5F, 0.0F, 0.0F, 0.0F);
        this.pad.digitHalo.draw(gl, canvas, this.centerX, this.centerY);
      }
      if (this.texture != null) {
        canvas.drawTexture(gl, this.texture, this.centerX - this.pad.effectWidth / 2.0F, this.centerY - this.pad.effectHeight / 2.0F, this.pad.effectWidth, this.pad.effectHeight);
      }
    }
    catch (Exception e) {}
  }
}
