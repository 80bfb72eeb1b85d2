package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.widget.GuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A guide tip fades in over its target; a tap when it is shown closes it and records the tip as seen. */
@RunWith(RobolectricTestRunner.class)
public class GuideViewActivityTest {

    @Test
    public void tapOnShownTipRecordsItAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideViewActivity.class)
                .putExtra("index", 2).putExtra("direction", 1)
                .putExtra("left_x", 40).putExtra("pos_y", 300).putExtra("width", 120).putExtra("height", 60);
        GuideViewActivity activity = Robolectric.buildActivity(GuideViewActivity.class, intent).setup().get();
        GuideView guide = (GuideView) activity.findViewById(R.id.guideView);
        assertEquals(View.VISIBLE, guide.getVisibility());

        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            guide.draw(canvas);
        }
        long now = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 320, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 320, 0));
        assertFalse(activity.isFinishing());
        guide.draw(canvas);

        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(activity.isFinishing());
        assertTrue(FlockerPreferences.getInstance(activity).getBoolean("pref_guide_shown_2", false));
    }
}
