/*
 * An overlay scene with up to two value sliders and their labels, drawn over a backing band of
 * height offset that ends at margin - itemHeight. setPrimaryBar and setSecondaryBar each build a
 * slider once. Value changes, whether dragged or set through setPrimaryValue and
 * setSecondaryValue, reach the listener under key or key + "_2", with the value as text. A touch
 * goes to the base scene, then to the primary slider, then to the secondary one, and a locked move
 * that starts inside the band is claimed. onPause releases the sliders, labels and listener, so
 * the bar and label setters must run again before the panel works.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltenia.text.TextLabel;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.NamePairPredicate;
import com.brilezo.lock.diyscence1.widget.ValueSlider;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class SliderPanel extends BaseScene
{
    private ValueSlider primaryPicker;
    private ValueSlider secondaryPicker;
    private TextLabel primaryLabel;
    private TextLabel secondaryLabel;
    private float primaryLabelX;
    private float secondaryLabelX;
    private float primaryLabelY;
    private float secondaryLabelY;
    private float offset;
    private boolean pressed;
    /**
     * Receives key/value pairs; the result of matches is ignored everywhere here. Cleared in
     * onPause.
     */
    NamePairPredicate listener;
    /**
     * The base settings key; the secondary slider appends "_2".
     */
    String key;
    
    public SliderPanel(final LockScene lockScene, final NamePairPredicate listener, final String key) {
        super(lockScene, (byte)0);
        // With offset at 0 the band and its touch area are empty until setOffset runs.
        this.offset = 0.0f;
        this.pressed = false;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public final void update2() {
        super.update2();
    }

    /**
     * Does nothing until setPrimaryBar has run. The value is also written under key here.
     */
    public final void setPrimaryValue(final float value) {
        if (this.primaryPicker != null) {
            this.primaryPicker.setValue(value);
            if (this.listener != null) {
                this.listener.matches(this.key, String.valueOf(value));
            }
        }
    }

    public final void setSecondaryBar(float trackX, float trackY, float trackLength, float trackHeight) {
        // Coordinates are divided by textSize and y is flipped against longSide; for example,
        // textSize 2, longSide 1280 and trackY 400 give 1280 - 200 = 1080.
        trackX /= this.textSize;
        trackY = trackY / this.textSize;
        trackLength /= this.textSize;
        trackHeight /= this.textSize;
        trackY = GlobalParam.longSide - trackY;
        // A later call keeps the existing slider and ignores the new values.
        if (this.secondaryPicker == null) {
            // The secondary range is fixed at 0 to 1.
            this.secondaryPicker = new ValueSlider(trackX, trackY, trackLength, trackHeight, 0.0f, 1.0f, this.textSize);
            this.secondaryPicker.setListener(new SecondarySliderListener(this));
        }
    }

    /**
     * Same conversion as the secondary slider, but the range is minValue to maxValue.
     */
    public final void setPrimaryBar(float trackX, float trackY, float trackLength, float trackHeight, float minValue, float maxValue) {
        trackX /= this.textSize;
        trackY /= this.textSize;
        trackLength /= this.textSize;
        trackHeight /= this.textSize;
        trackY = GlobalParam.longSide - trackY;
        if (this.primaryPicker == null) {
            this.primaryPicker = new ValueSlider(trackX, trackY, trackLength, trackHeight, minValue, maxValue, this.textSize);
            this.primaryPicker.setListener(new PrimarySliderListener(this));
        }
    }

    public final void setPrimaryLabel(final String text, final float primaryLabelX, final float primaryLabelY) {
        // Null or empty text leaves any earlier label and position in place.
        if (!TextUtils.isEmpty(text)) {
            final Paint paint = this.createPaint(-1, 14.0f);
            (this.primaryLabel = new TextLabel()).setText(text, paint);
            this.primaryLabelX = primaryLabelX;
            this.primaryLabelY = primaryLabelY;
        }
    }

    @Override
    public final void draw(final GL10 gl10, final GlCanvas glCanvas) {
        super.draw(gl10, glCanvas);
        // The band is keyInset wide and offset tall, ending at margin - itemHeight; both labels
        // are placed relative to margin - itemHeight - offset.
        glCanvas.fillRect(gl10, 0.0f, this.keyInset, this.margin - this.offset - this.itemHeight, this.margin - this.itemHeight, -1728053248);
        if (this.primaryPicker != null) {
            this.primaryPicker.draw(gl10, glCanvas);
        }
        if (this.primaryLabel != null) {
            this.primaryLabel.draw(gl10, glCanvas, this.primaryLabelX, this.margin - this.itemHeight - this.offset + this.primaryLabelY, 6);
        }
        if (this.secondaryPicker != null) {
            this.secondaryPicker.draw(gl10, glCanvas);
        }
        if (this.secondaryLabel != null) {
            this.secondaryLabel.draw(gl10, glCanvas, this.secondaryLabelX, this.margin - this.itemHeight - this.offset + this.secondaryLabelY, 6);
        }
    }

    @Override
    public final boolean onKeyDown2(final int keyCode, final KeyEvent keyEvent) {
        return super.onKeyDown2(keyCode, keyEvent);
    }

    @Override
    public final boolean handleEvent(final TouchTracker touchTracker) {
        // Each later stage runs only if no earlier stage handled the event, so a touch the primary
        // slider takes never reaches the secondary one.
        boolean handled = super.handleEvent(touchTracker);
        if (!handled && this.primaryPicker != null) {
            handled = this.primaryPicker.onTouchEvent(touchTracker);
        }
        if (!handled && this.secondaryPicker != null) {
            handled = this.secondaryPicker.onTouchEvent(touchTracker);
        }
        if (!handled && touchTracker.isMoveLocked()) {
            final float y = touchTracker.getStartPos().y;
            // The band test includes margin - itemHeight - offset and excludes margin -
            // itemHeight, so with offset 0 nothing matches.
            if (y >= this.margin - this.itemHeight - this.offset && y < this.margin - this.itemHeight) {
                this.pressed = true;
                handled = true;
            }
        }
        // Unlike the steps above, this check runs even when an earlier stage handled the event, so
        // pressed is always cleared on a disabled event.
        if (touchTracker.isDisabled() && this.pressed) {
            this.pressed = false;
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until setSecondaryBar has run. The value is also written under key + "_2"
     * here.
     */
    public final void setSecondaryValue(final float value) {
        if (this.secondaryPicker != null) {
            this.secondaryPicker.setValue(value);
            if (this.listener != null) {
                this.listener.matches(this.key + "_2", String.valueOf(value));
            }
        }
    }

    public final void setSecondaryLabel(final String text, final float secondaryLabelX, final float secondaryLabelY) {
        if (!TextUtils.isEmpty(text)) {
            final Paint paint = this.createPaint(-1, 14.0f);
            (this.secondaryLabel = new TextLabel()).setText(text, paint);
            this.secondaryLabelX = secondaryLabelX;
            this.secondaryLabelY = secondaryLabelY;
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.primaryPicker != null) {
            this.primaryPicker.release();
            this.primaryPicker = null;
        }
        if (this.secondaryPicker != null) {
            this.secondaryPicker.release();
            this.secondaryPicker = null;
        }
        if (this.primaryLabel != null) {
            this.primaryLabel.release();
            this.primaryLabel = null;
        }
        if (this.secondaryLabel != null) {
            this.secondaryLabel.release();
            this.secondaryLabel = null;
        }
        // With the listener gone, both slider forwarders and both value setters stop writing.
        if (this.listener != null) {
            this.listener = null;
        }
    }

    /**
     * Sets both the band height and its touch area, and feeds getContentHeight.
     */
    public final void setOffset(final float offset) {
        this.offset = offset;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final boolean isBlocking() {
        return super.isBlocking();
    }

    @Override
    public final float getContentHeight() {
        // Content height is offset minus two widthScale units; for example, offset 300 at
        // widthScale 1.5 gives 297.
        return this.offset - 2.0f * GlobalParam.widthScale;
    }
}
