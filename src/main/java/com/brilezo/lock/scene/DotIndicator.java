/*
 * Draws one of the pad's four entry dots, which PasswordPad presses when a digit fills its slot
 * and releases when that digit is removed. The animation matches DigitButton but uses the pad's
 * dotGlow and dotHalo, and the idle state shows the selected-circle texture. Its own grow and
 * shrink setup changes the starting fade and makes glow drain faster than fade.
 */
package com.brilezo.lock.scene;

import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

final class DotIndicator extends PadButton
{
  final PasswordPad pad;
  
  DotIndicator(PasswordPad pad)
  {
    super(pad);
    this.pad = pad;
  }
  
  @Override
  final void prepareGrow()
  {
    // Grows over ten frames: glow from 0 to 0.5 in steps of 0.05, fade from 0.15 to 0.45 in steps
    // of 0.03, a lower starting fade than PadButton's 0.25.
    this.glow = 0.0F;
    this.glowTarget = 0.5F;
    this.glowStep = ((this.glowTarget - this.glow) / 10.0F);
    this.fade = 0.15F;
    this.fadeTarget = 0.45F;
    this.fadeStep = ((this.fadeTarget - this.fade) / 10.0F);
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
          this.pad.dotGlow.setColor(this.glow, this.fade, this.fade, this.fade);
          this.pad.dotGlow.draw(gl, canvas, this.centerX, this.centerY);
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
          this.pad.dotGlow.setColor(this.glow, this.fade, this.fade, this.fade);
          this.pad.dotGlow.draw(gl, canvas, this.centerX, this.centerY);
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
        if (this.pad.circleSelectedTexture != null) {
          canvas.drawTexture(gl, this.pad.circleSelectedTexture, this.centerX - this.radius, this.centerY - this.radius, this.radius + this.radius, this.radius + this.radius);
        }
        this.pad.dotHalo.setColor(0.5F, 0.0F, 0.0F, 0.0F);
        this.pad.dotHalo.draw(gl, canvas, this.centerX, this.centerY);
      }
    }
    catch (Exception e) {}
  }
  
  @Override
  final void prepareShrink()
  {
    this.glowTarget = 0.0F;
    if (this.glow > 0.0F) {
      // Glow drains in five steps, e.g. 0.5 falls by 0.1 per frame, while fade takes twenty, so
      // the shrink lasts until fade also reaches zero.
      this.glowStep = ((this.glow - this.glowTarget) / 5.0F);
    } else {
      this.glowStep = 0.0F;
    }
    this.fadeTarget = 0.0F;
    if (this.fade > 0.0F)
    {
      this.fadeStep = ((this.fade - this.fadeTarget) / 20.0F);
    }
    else
    {
      // A zero step with fade pinned to 0 lets the equality test in draw pass at once for fade.
      this.fadeStep = 0.0F;
      this.fade = 0.0F;
    }
  }
}
