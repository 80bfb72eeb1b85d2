/*
 * Holds the position, radius and glow and fade animation state shared by the pad's keys and dots.
 * press() and release() set the flags that subclasses' draw() reads, then call the overridable
 * prepareGrow or prepareShrink to pick targets and per-frame steps.
 */
package com.brilezo.lock.scene;

import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

abstract class PadButton
{
  float centerX;
  float centerY;
  float fade;
  float fadeStep;
  final PasswordPad owner;
  float glow;
  float glowStep;
  float glowTarget;
  boolean growing;
  boolean pressed;
  float radius;
  boolean shrinking;
  float fadeTarget;
  
  PadButton(PasswordPad pad) {
	 this.owner = pad;
  }
  
  /**
   * Ten frames to full glow: glowStep 0.05 toward 0.5, fadeStep 0.02 from 0.25 to 0.45.
   */
  void prepareGrow()
  {
    this.glow = 0.0F;
    this.glowTarget = 0.5F;
    this.glowStep = ((this.glowTarget - this.glow) / 10.0F);
    this.fade = 0.25F;
    this.fadeTarget = 0.45F;
    this.fadeStep = ((this.fadeTarget - this.fade) / 10.0F);
  }
  
  abstract void draw(GL10 gl, GlCanvas canvas);
  
  /**
   * Twenty frames back to zero from the level reached, e.g. glow 0.5 falls by 0.025 per frame.
   */
  void prepareShrink()
  {
    this.glowTarget = 0.0F;
    if (this.glow > 0.0F) {
      this.glowStep = ((this.glow - this.glowTarget) / 20.0F);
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
      this.fadeStep = 0.0F;
      this.fade = 0.0F;
    }
  }
  
  /**
   * Tests the square around the circle, so points in its corners, outside the circle, also count.
   */
  final boolean contains(float x, float y)
  {
    return (x >= this.centerX - this.radius) && (x <= this.centerX + this.radius) && (y >= this.centerY - this.radius) && (y <= this.centerY + this.radius);
  }
  
  final void press()
  {
    this.pressed = true;
    this.growing = true;
    this.shrinking = false;
    prepareGrow();
  }
  
  final void release()
  {
    this.pressed = false;
    this.growing = false;
    this.shrinking = true;
    prepareShrink();
  }
}
