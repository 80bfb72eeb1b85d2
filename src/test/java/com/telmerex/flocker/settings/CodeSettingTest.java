package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brilezo.lock.prefs.SceneCodeSettings;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.widget.MyCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The lock code is set on the code pane's pads, entered twice, and read by the lock screen (a
 * pattern: LockScreenSceneTest).
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CodeSettingTest {

    private CodeSettingActivity pane;
    private MyCodeView codeView;

    private void open(String key) {
        pane = Robolectric.buildActivity(CodeSettingActivity.class).setup().get();
        pane.findPreference(key).performClick(pane.getPreferenceScreen());
        codeView = (MyCodeView) pane.findViewById(R.id.mycode_view);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void touch(int action, RectF at) {
        codeView.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.centerX(), at.centerY(), 0));
    }

    /** Taps the digits on the number pad, then lets it draw until it hands the entry on. */
    private void enterNumber(String digits) throws Exception {
        RectF[] keys = (RectF[]) field(field(codeView, "numberView"), "keyBounds");
        for (char c : digits.toCharArray()) {
            touch(MotionEvent.ACTION_DOWN, keys[c - '1']);
            touch(MotionEvent.ACTION_UP, keys[c - '1']);
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(MyCodeView.screenWidth, MyCodeView.screenHeight, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            codeView.draw(canvas);
        }
    }

    private void drawPattern(int... dots) throws Exception {
        RectF[] bounds = (RectF[]) field(field(codeView, "patternView"), "dotBounds");
        touch(MotionEvent.ACTION_DOWN, bounds[dots[0]]);
        for (int dot : dots) {
            touch(MotionEvent.ACTION_MOVE, bounds[dot]);
        }
        touch(MotionEvent.ACTION_UP, bounds[dots[dots.length - 1]]);
    }

    /** Sets the pattern as the lock code as a user does: drawn twice on the code pane's pattern pad. */
    public static void setPattern(int... dots) throws Exception {
        CodeSettingTest user = new CodeSettingTest();
        user.open("prefs_figurecode_enabled");
        user.drawPattern(dots);
        user.drawPattern(dots);
    }

    private static String savedCode() {
        return FlockerPreferences.getInstance(RuntimeEnvironment.getApplication()).getString("prefs_code_setting", "");
    }

    @Test
    public void numberCodeEnteredTwiceIsTheLockCode() throws Exception {
        open("prefs_numbercode_enabled");
        enterNumber("1357");
        enterNumber("1357");
        assertEquals("1357", savedCode());
        assertTrue(((CheckBoxPreference) pane.findPreference("prefs_numbercode_enabled")).isChecked());
        assertEquals(1, SceneCodeSettings.getCodeType());
    }

    @Test
    public void mismatchedConfirmationIsRefused() throws Exception {
        open("prefs_numbercode_enabled");
        enterNumber("1357");
        enterNumber("2468");
        assertEquals("", savedCode());
        assertFalse(((CheckBoxPreference) pane.findPreference("prefs_numbercode_enabled")).isChecked());
        ShadowLooper.idleMainLooper();
        assertEquals(pane.getString(R.string.password_normal_twice_no_match_toast),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}
