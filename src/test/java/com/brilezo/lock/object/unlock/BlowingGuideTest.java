package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.brilezo.lock.Wait;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.LockScreenDialogActivity;
import com.telmerex.flocker.settings.ShareDialogTest;
import com.telmerex.lib.graphics.gl10.GlScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A blow unlock whose microphone hears nothing (Robolectric's AudioRecord reads silence) opens the
 * lock anyway and shows the blowing guide (LockScreenDialogActivity with key 1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlowingGuideTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    /** The blowing guide that the app opens (LockScreenDialogActivity with key 1). */
    static Intent guide(Application app) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && next.getComponent().getClassName().equals(LockScreenDialogActivity.class.getName())) {
                    return next;
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return null;
    }

    /**
     * Scene 1009's lock held, with no sound: the lock opens and the blowing guide shows. Its
     * "yes" opens the guide page, its "no" keeps it from showing again.
     */
    @Test
    public void aSilentMicrophoneUnlocksAndShowsTheBlowingGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(LockLifeService.class).create();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1009);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        View view = activity.findViewById(R.id.gameview);
        UnlockScene door = (UnlockScene) scene.findElementByType(9002);
        long down = SystemClock.uptimeMillis();
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, door.getLeft() + door.getWidth() / 2,
                (door.getTop() + door.getHeight() / 2) / GlScreen.scale, down);
        // The lock opens after 30 silent samples, one a drawn frame: slow on a loaded machine.
        Wait.waitUntil(activity::isFinishing);
        assertTrue(DragUnlockTest.unlocked(activity));
        Intent intent = guide(app);
        assertEquals(1, intent.getIntExtra("key", 0));

        ShareDialogTest.bindCoreService();
        Robolectric.buildActivity(LockScreenDialogActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.blow_unlock_guide_title),
                ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.blow_unlock_guide_message),
                ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_positive_button).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://guide.example/blow_unlock", page.getDataString());
        SharedPreferences prefs = app.getSharedPreferences("lockscreen_shared_prefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("prefs_show_blow_unlock_guide", true));

        LockScreenDialogActivity again = Robolectric.buildActivity(LockScreenDialogActivity.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative_button).performClick();
        assertFalse(prefs.getBoolean("prefs_show_blow_unlock_guide", true));
        assertTrue(again.isFinishing());
    }
}
