/*
 * Runs a four-digit code entry screen on GL10: a header, four dots showing how many digits are
 * entered, a ten-key grid and two text buttons. handleEvent lets the digit keys claim each touch
 * first and only otherwise tests the left and right labels. Digits append to input and press the
 * matching dot, and lifting on a key with four digits sends the code to the listener. draw renders
 * the blurred background, the keys, the labels with their press-scale animation and a pulsing
 * overlay started by reset. onPause releases textures and glow fans and drops the arrays and the
 * listener.
 */
package com.brilezo.lock.scene;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.widget.CodeInputListener;
import com.telmerex.lib.graphics.gl10.GLCircleFan;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;

import javax.microedition.khronos.opengles.GL10;

public final class PasswordPad
  extends ViewState
{
  /**
   * Overlay pulse started by reset: draw shows effectTexture full screen at effectAlpha, moving
   * alpha by 0.1 per frame until effectFrames runs out.
   */
  private boolean effectActive;
  private NinePatchTexture effectTexture;
  private float effectAlpha;
  private byte effectFrames;
  private boolean effectGrowing;
  /**
   * Count of digits in input, at most 4; reset sets it to -1, which the next key press treats like
   * 0.
   */
  private int inputLength;
  private String input;
  private Context context;
  /**
   * Label press animation: a label shrinks while held and grows back to scale 1.0 afterwards, with
   * handleEvent choosing the sign of the step.
   */
  private boolean leftGrowing;
  private boolean leftShrinking;
  private float leftScale;
  private float leftScaleStep;
  private boolean rightGrowing;
  private boolean rightShrinking;
  private float rightScale;
  private float rightScaleStep;
  private CodeInputListener listener;
  float effectWidth;
  float effectHeight;
  private TextLabel headerText;
  private float headerY;
  private float headerX;
  private TextLabel leftLabel;
  private RectF leftBounds = null;
  private TextLabel rightLabel;
  private RectF rightBounds = null;
  /**
   * One glow fan and one halo fan are shared by all four dots, and another pair by all ten keys,
   * each drawn at the button's centre.
   */
  GLCircleFan dotGlow;
  GLCircleFan dotHalo;
  private DotIndicator[] dots = new DotIndicator[4];
  GLCircleFan digitGlow;
  GLCircleFan digitHalo;
  private DigitButton[] digits = new DigitButton[10];
  /**
   * Outline drawn under idle keys; the selected variant is drawn under idle dots.
   */
  Sprite circleTexture;
  Sprite circleSelectedTexture;
  // 11: left button, 12: right button, -1: none
  private int pressedTarget = -1;
  // Whether the current digit press added a digit to the input.
  private boolean pressAdded;
  
  public PasswordPad(Context context)
  {
    this.leftScale = 1.0F;
    this.rightScale = 1.0F;
    this.context = context;
    Paint paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setTextSize(29.0F * GlobalParam.widthScale);
    this.effectWidth = (24.0F * GlobalParam.widthScale);
    this.effectHeight = (31.0F * GlobalParam.widthScale);
    TextLabel headerLabel = new TextLabel();
    String headerStr = FlockerUtils.getStringSafe(this.context, R.string.pwd_inputpwd);
	headerLabel.setText(headerStr, paint);
    this.headerText = headerLabel;
    this.headerY = (90.0F * GlobalParam.heightScale);
    this.headerX = (GlobalParam.minScreenSize >> 1);
    this.leftLabel = new TextLabel();
    this.leftLabel.setText(FlockerUtils.getStringSafe(this.context, R.string.keycode_cancel), paint);
    this.rightLabel = new TextLabel();
    this.rightLabel.setText(FlockerUtils.getStringSafe(this.context, R.string.keycode_back), paint);
    
    float _radius = (int)(10.0F * GlobalParam.widthScale);
    float _radiusHalo = (int)(8.0F * GlobalParam.widthScale);
    float x = (48.0F * GlobalParam.widthScale);
    float y = (150.0F * GlobalParam.heightScale);
    // Centres the row of four dots, e.g. minScreenSize 480, scale 1, radius 10 and spacing 48 give
    // (480 - 144 - 20) / 2 + 10 = 168, so the centres are 168, 216, 264 and 312 around 240.
    x = (GlobalParam.minScreenSize - x * 3.0F - 2.0F * _radius) / 2.0F + _radius;
    this.dotGlow = new GLCircleFan(_radius);
    this.dotHalo = new GLCircleFan(_radiusHalo);
    int j = 0;
    while (j < 4)
    {
      DotIndicator dot = new DotIndicator(this);
      this.dots[j] = dot;
      this.dots[j].centerX = x;
      this.dots[j].centerY = y;
      this.dots[j].radius = _radius;
      x = x + 48.0F * GlobalParam.widthScale;
      j = (byte)(j + 1);
    }
    // top of the layout, anchored to the bottom of the screen
    float offsetY = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * GlobalParam.widthScale;
    // Keys use radius 53 and spacing 135 before scaling, with the first row 295 below offsetY.
    _radius = (int)(53.0F * GlobalParam.widthScale);
    _radiusHalo = (int)(50.0F * GlobalParam.widthScale);
    float tmpX = 135.0F * GlobalParam.widthScale;
    y = (295.0F * GlobalParam.widthScale + offsetY);
    float scalaDown = 0.0F;
    // Larger scales shrink the grid: above 1.5, radii by 0.92 and spacing by 0.9; above 1.0, radii
    // by 0.95 and spacing by 0.92; y, offsetY included, by 0.9 in both. At 1.0 or less nothing
    // changes.
    if (GlobalParam.widthScale > 1.5F) {
        scalaDown = 0.92F;
        _radius = (_radius * scalaDown);
        _radiusHalo = (_radiusHalo * scalaDown);
        tmpX = (tmpX * 0.9F);
        y = (y * 0.9F);
    }
    else if (GlobalParam.widthScale > 1.0F) {
        scalaDown = 0.95F;
        _radius = (_radius * scalaDown);
        _radiusHalo = (_radiusHalo * scalaDown);
        tmpX = (tmpX * 0.92F);
        y = (y * 0.9F);
    }
    this.digitGlow = new GLCircleFan(_radius);
    this.digitHalo = new GLCircleFan(_radiusHalo);
    String resPath = "ui_mdpi/";
    // Images come from ui_hdpi/ when minScreenSize exceeds 480, otherwise from ui_mdpi/.
    if (GlobalParam.minScreenSize > 480) resPath = "ui_hdpi/";
    this.circleTexture = TextureLoader.loadTexture(resPath + "ui_pws_circle.png");
    this.circleSelectedTexture = TextureLoader.loadTexture(resPath + "ui_pws_circle_s.png");
    int index = 0;
    // Lays keys 1 to 9 in three rows. Each index divisible by 3 starts a row at the left column
    // and moves down one spacing after the first row, while the other indexes step right. Index 9
    // holds digit 0, one row lower in the middle column. At width 480 and scale 1 the columns are
    // 105, 240 and 375.
    for (int i = 0; i < 10; i++)
    {
      DigitButton dBtn = new DigitButton(this);
      this.digits[i] = dBtn;
      if (i < 9)
      {
    	this.digits[i].digit = i + 1;
        if (i % 3 == 0)
        {
          index = i;
          x = (GlobalParam.minScreenSize - tmpX * 2.0F - 2.0F * _radius) / 2.0F + _radius;
          if (index > 2) {
        	  y += tmpX;
          }
        }
        else
        {
          x += tmpX;
        }
      }
      else
      {
    	this.digits[i].digit = 0;
        y += tmpX;
        x = (GlobalParam.minScreenSize - tmpX * 2.0F - 2.0F * _radius) / 2.0F + _radius;
        x += tmpX;
      }
      this.digits[i].centerX = x;
      this.digits[i].centerY = y;
      this.digits[i].radius = _radius;
      this.digits[i].texture = TextureLoader.loadTexture(resPath + this.digits[i].digit + ".png");
    }
    
    // The hit rectangles pad each label by 20 sideways and 10 vertically at scale 1. Both labels
    // share the row 730 below offsetY, the left one at x 34 and the right one at 386.
    float labelX = 34.0F * GlobalParam.widthScale;
    y = 730.0F * GlobalParam.widthScale + offsetY;
    x = 20.0F * GlobalParam.widthScale;
    float height = 10.0F * GlobalParam.widthScale;
    this.leftBounds = new RectF(labelX - x, y - height,
    		labelX + this.leftLabel.getWidth() + x, this.leftLabel.getHeight() + y + height);
    labelX = 386.0F * GlobalParam.widthScale;
    this.rightBounds = new RectF(labelX - x, y - height,
    		labelX + this.rightLabel.getWidth() + x, y + this.rightLabel.getHeight() + height);
  }
  
  /**
   * Drops the last digit and releases its dot, which sits at the new inputLength index, e.g. "127"
   * becomes "12" and dots[2] starts shrinking. With inputLength 0 or below nothing changes.
   */
  private void removeLast()
  {
    if (this.inputLength > 0)
    {
      this.inputLength -= 1;
      if (this.inputLength > 0) {
    	  this.input = this.input.substring(0, this.inputLength);
      } else {
    	  this.input = "";
      }
      this.dots[this.inputLength].release();
    }
  }
  
  /**
   * The positive step makes draw raise the scale by 0.1 per frame until it clamps at 1.0, about
   * nine frames from the 0.1 floor.
   */
  private void startRightGrowing()
  {
    this.rightGrowing = true;
    this.rightScaleStep = 0.1F;
    this.rightShrinking = false;
  }
  
  private void startLeftGrowing()
  {
    this.leftGrowing = true;
    this.leftScaleStep = 0.1F;
    this.leftShrinking = false;
  }
  
  
  
  @Override
  public final void update2() {}
  
  public final void setListener(CodeInputListener listener) {
	  this.listener = listener;
  }
  
  @Override
  public final void draw(GL10 gl, GlCanvas canvas)
  {
	  try {
	      // The blurred background is drawn first, with this view as its source.
	      GaussBlur.drawWithSource(gl, canvas, this);
	      // Glow fans at every dot and key centre are drawn between the stencil write and exclude
	      // calls, then GaussBlur.fadeIn runs before endStencil; keep this order.
	      GlCanvas.beginStencilWrite(gl);
	      try
	      {
	        byte b = 0;
	        while (b < 4)
	        {
	          if ((this.dotGlow != null) && (this.dots != null) && (this.dots[b] != null)) {
	        	  this.dotGlow.draw(gl, canvas, this.dots[b].centerX, this.dots[b].centerY);
	          }
	          b = (byte)(b + 1);
	        }
	        b = 0;
	        while (b < 10)
	        {
	          if ((this.digitGlow != null) && (this.digits != null) && (this.digits[b] != null)) {
	        	  this.digitGlow.draw(gl, canvas, this.digits[b].centerX, this.digits[b].centerY);
	          }
	          b = (byte)(b + 1);
	        }
	      }
	      catch (Exception e) {}
	     
	      GlCanvas.beginStencilExclude(gl);
	      
	      GaussBlur.fadeIn(gl, canvas);
	     
	      GlCanvas.endStencil(gl);
	  }
	  catch(Exception e) {}
	      
    
    try {
	      byte b;
	      int i;
	      b = 0;
	      while (b < 4) {
	        if ((this.dots != null) && (this.dots[b] != null)) {
	        	this.dots[b].draw(gl, canvas);
	        }
	        b = (byte)(b + 1);
	      }
	      i = 0;
	      while (i < 10) {
	        if ((this.digits != null) && (this.digits[i] != null)) {
	        	this.digits[i].draw(gl, canvas);
	        }
	        i = (byte)(i + 1);
	      }
    }  catch(Exception e) {
    	e.printStackTrace();
    }
    
    
    
    if (this.headerText != null) {
    	this.headerText.draw(gl, canvas, this.headerX, this.headerY, 3);
    }
    if ((this.leftLabel != null) && (this.leftBounds != null))
    {
      // A held label shrinks by 0.1 per frame to a floor of 0.1 and stays there, nine frames from
      // 1.0; a growing label clamps at 1.0 and stops animating.
      if ((this.leftGrowing) || (this.leftShrinking))
      {
        this.leftScale += this.leftScaleStep;
        if (this.leftGrowing)
        {
          if (this.leftScale >= 1.0F)
          {
            this.leftGrowing = false;
            this.leftScale = 1.0F;
          }
        }
        else if ((this.leftShrinking) && (this.leftScale < 0.1F)) {
          this.leftScale = 0.1F;
        }
      }
      this.leftLabel.draw(gl, canvas, this.leftBounds.centerX(), this.leftBounds.centerY(), 3, this.leftScale);
    }
    if ((this.rightLabel != null) && (this.rightBounds != null))
    {
      if ((this.rightGrowing) || (this.rightShrinking))
      {
        this.rightScale += this.rightScaleStep;
        if (this.rightGrowing)
        {
          if (this.rightScale >= 1.0F)
          {
            this.rightGrowing = false;
            this.rightScale = 1.0F;
          }
        }
        else if ((this.rightShrinking) && (this.rightScale < 0.1F)) {
          this.rightScale = 0.1F;
        }
      }
      this.rightLabel.draw(gl, canvas, this.rightBounds.centerX(), this.rightBounds.centerY(), 3, this.rightScale);
    }
    // With reset's start values (alpha 1.0, falling, 30 frames) the overlay fades out over about
    // ten frames, back in, then out again, and stops when effectFrames reaches 0.
    if (this.effectActive)
    {
      canvas.drawNinePatch(gl, this.effectTexture, 0.0F, 0.0F, GlobalParam.minScreenSize, GlobalParam.usableHeight + GlobalParam.navBarHeight, this.effectAlpha);
      if (this.effectGrowing)
      {
        this.effectAlpha += 0.1F;
        if (this.effectAlpha >= 1.0F) {
          this.effectGrowing = false;
        }
      }
      else
      {
        this.effectAlpha -= 0.1F;
        if (this.effectAlpha <= 0.0F) {
          this.effectGrowing = true;
        }
      }
      this.effectFrames -= 1;
      this.effectActive = (this.effectFrames > 0);
    }
  }
  
  @Override
  public final boolean handleEvent(TouchTracker tracker)
  {
    // Digit keys get first claim on each event; the method returns true when any key is pressed or
    // has just finished a press.
    boolean digHandled = false;
    int i = 0;
    while (i < 10)
    {
      boolean handleDig = false;
      if ((this.digits != null) && (this.digits[i] != null))
      {
        DigitButton digBtn = digits[i];
        // At the start of a gesture, a key that holds the start point is pressed and appends its
        // digit if fewer than four are entered, and pressAdded records this so a cancelled press
        // can undo it. Keys not under the start point drop any earlier press.
        if (tracker.isMoveLocked())
        {
          if (digBtn.contains(tracker.getStartPos().x, tracker.getStartPos().y))
          {
            digBtn.press();
            PasswordPad pad = digBtn.pad;
            int digit = digBtn.digit;
            pad.pressAdded = pad.inputLength < 4;
            // An inputLength of 0, or the -1 left by reset, starts a fresh input, e.g. pressing 7
            // gives "7" and lights dots[0]; otherwise "12" plus 7 gives "127" and lights dots[2].
            if (pad.inputLength <= 0)
            {
              pad.inputLength = 1;
              pad.input = String.valueOf(digit);
              pad.dots[0].press();
            }
            else if (pad.inputLength < 4)
            {
              pad.input = pad.input + String.valueOf(digit);
              pad.dots[pad.inputLength].press();
              pad.inputLength += 1;
            }
          }
          else if (digBtn.pressed)
          {
        	  digBtn.release();
          }
          handleDig = digBtn.pressed;
        }
        else if ((digBtn.pressed) && (tracker.isPressed()))
        {
          // While the finger stays down, sliding off the key releases it and removes the digit
          // that press added.
          if (!digBtn.contains(tracker.getCurPos().x, tracker.getCurPos().y))
          {
            digBtn.release();
            if (digBtn.pad.pressAdded) {
              digBtn.pad.removeLast();
            }
          }
          handleDig = true;
        }
        else if ((digBtn.pressed) && (tracker.isDisabled()))
        {
          // On lift the key is released. Lifting inside it with four digits entered sends input to
          // the listener, so the code goes out on release of a key rather than when the fourth
          // digit is appended. Lifting outside undoes the digit the press added.
          float downX = tracker.getLastTouchPos().x;
          float downY = tracker.getLastTouchPos().y;
          digBtn.release();
          if (digBtn.contains(downX, downY))
          {
        	  Object val = digBtn.pad;
            if ((((PasswordPad) val).inputLength == 4) && (((PasswordPad) val).listener != null)) {
            	((PasswordPad) val).listener.onInput(((PasswordPad) val).input);
            }
          }
          else if (digBtn.pad.pressAdded)
          {
        	  digBtn.pad.removeLast();
          }
          handleDig = true;
        }
        else
        {
          handleDig = digBtn.pressed;
        }
        if (handleDig) {
          digHandled = true;
        }
      }
      i = (byte)(i + 1);
    }
    // Labels are tested only when no digit key took the event.
    if (!digHandled)
    {
      if (tracker.isMoveLocked())
      {
        this.pressedTarget = -1;
        float startX = tracker.getStartPos().x;
        float startY = tracker.getStartPos().y;
        // A press starting on a label shrinks it and records it in pressedTarget; starting
        // elsewhere leaves pressedTarget at -1, so the later lift does nothing.
        if (this.leftBounds.contains(startX, startY))
        {
          this.leftGrowing = false;
          this.leftScaleStep = -0.1F;
          this.leftShrinking = true;
          this.pressedTarget = 11;
        }
        else if (this.rightBounds.contains(startX, startY))
        {
          this.rightGrowing = false;
          this.rightScaleStep = -0.1F;
          this.rightShrinking = true;
          this.pressedTarget = 12;
        }
      }
      else if (tracker.isDisabled())
      {
        // A lift without dragging acts only inside the label the gesture began on: the left label
        // calls onClear and the right one removes the last digit.
        if (!tracker.isDragging())
        {
          float dragX = tracker.getLastTouchPos().x;
          float dragY = tracker.getLastTouchPos().y;
          if (this.pressedTarget == 11)
          {
            if ((this.leftBounds.contains(dragX, dragY)) && (this.listener != null)) {
              this.listener.onClear();
            }
          }
          else if ((this.pressedTarget == 12) && (this.rightBounds.contains(dragX, dragY))) {
            removeLast();
          }
        }
        if (this.leftShrinking) {
          startLeftGrowing();
        }
        if (this.rightShrinking) {
          startRightGrowing();
        }
        this.pressedTarget = -1;
      }
    }
    else
    {
      // A key owns this event, so any label shrunk earlier is restored and its pending press is
      // dropped.
      if (this.leftShrinking) {
        startLeftGrowing();
      }
      if (this.rightShrinking) {
        startRightGrowing();
      }
      this.pressedTarget = -1;
    }
    return digHandled;
  }
  
  
  
  @Override
  public final void onResume() {
  }
  
  
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
	return false;
  }
  
  @Override
  public final void onPause() {
	  try {
	      // The listener is dropped first, so no onInput or onClear call reaches it after pausing.
	      this.listener = null;
	      if (this.headerText != null)
	      {
	        this.headerText.release();
	        this.headerText = null;
	      }
	      if (this.leftLabel != null)
	      {
	        this.leftLabel.release();
	        this.leftLabel = null;
	      }
	      if (this.rightLabel != null)
	      {
	        this.rightLabel.release();
	        this.rightLabel = null;
	      }
	      if (this.effectTexture != null)
	      {
	        this.effectTexture.release();
	        this.effectTexture = null;
	      }
	      if (this.circleTexture != null)
	      {
	        this.circleTexture.release();
	        this.circleTexture = null;
	      }
	      if (this.circleSelectedTexture != null)
	      {
	        this.circleSelectedTexture.release();
	        this.circleSelectedTexture = null;
	      }
	      if (this.digitGlow != null) {
	    	  this.digitGlow.release();
	      }
	      this.digitGlow = null;
	      if (this.digitHalo != null) {
	    	  this.digitHalo.release();
	      }
	      this.digitHalo = null;
	      if (this.dotHalo != null) {
	    	  this.dotHalo.release();
	      }
	      this.dotHalo = null;
	      if (this.dotGlow != null) {
	    	  this.dotGlow.release();
	      }
	      this.dotGlow = null;
	      this.leftBounds = null;
	      this.rightBounds = null;
	      this.dots = null;
      } catch(Exception e) {
      }
	
	  // Digit images are released in a separate block, so a failure above does not leave them
	  // loaded; GaussBlur is released last.
	  try {
	      if (this.digits != null)
	      {
	        byte b = 0;
	        while (b < this.digits.length)
	        {
	          if (this.digits[b] != null)
	          {
	            DigitButton digit = this.digits[b];
	            if (digit.texture != null)
	            {
	              digit.texture.release();
	              digit.texture = null;
	            }
	          }
	          b = (byte)(b + 1);
	        }
	        this.digits = null;
	      }
	      GaussBlur.release();
	  } catch (Exception e2)
      {
        e2.printStackTrace();	  
      }
      
  }
  
  @Override
  public final void onCreate() {
  }
  
  public final void reset()
  {
    // -1 marks an empty input; the next key press starts a new one, as it would for 0.
    this.inputLength = -1;
    this.input = "";
    if (this.dots != null) {
      for (int i = 0; i < 4; i++) {
        this.dots[i].release();
      }
    }
    // Restarts the overlay pulse at full alpha for 30 frames.
    this.effectActive = true;
    this.effectGrowing = false;
    this.effectFrames = 30;
    this.effectAlpha = 1.0F;
    // The nine-patch is loaded once and kept until onPause releases it.
    if (this.effectTexture == null) {
      this.effectTexture = TextureLoader.loadNinePatch("ui_pwd_effect.9.png", R.drawable.ui_pwd_effect);
    }
  }
}
