package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.settings.ScenesTabsTest;
import com.telmerex.flocker.settings.ShareDialogActivity;
import com.telmerex.flocker.settings.ShareDialogTest;
import com.telmerex.lib.graphics.gl10.view.GameView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import gpu.ShadowGLSurfaceView;
import gpu.StandInGL10;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Scene 1015's share sheet (type 1010): a swipe up from its strip slides it in; cancel slides it
 * out, share slides it out and opens the share dialog with a picture of the screen.
 */
public class ShareSheetTest extends StoreSceneTestBase {

    /** Swipes the sheet in from its strip and waits until it stands open. */
    private static ShareElement openShareSheet(LockSceneMode scene) throws Exception {
        ShareElement share = (ShareElement) scene.findElementByType(1010);
        View view = gameView();
        // A swipe up from the strip at the bottom (off the feed's pull button in the middle).
        long down = SystemClock.uptimeMillis();
        float bottom = GlobalParam.usableHeight - 10;
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, 30, bottom, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, 30, bottom - 40, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, 30, bottom - 80, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_UP, 30, bottom - 80, down);
        ScenesTabsTest.idleUntil(() -> share.getTop() <= GlobalParam.usableHeight - share.bgHeight + 1);
        assertEquals(GlobalParam.usableHeight - share.bgHeight, share.getTop(), 1);
        // Its buttons take their places (the bounds a tap is read against) in the next frame drawn.
        StandInGL10 gl = ShadowGLSurfaceView.shadowOf((GameView) view).getGL();
        int frames = gl.clears();
        ScenesTabsTest.idleUntil(() -> gl.clears() > frames);
        return share;
    }

    private static void tapButton(ShareElement share, String button) {
        RectF bounds = ReflectionHelpers.getField(ReflectionHelpers.getField(share, button), "bounds");
        SideBarFunctionsTest.tap(gameView(), bounds.centerX(), bounds.centerY());
    }

    @Test
    public void theSheetSharesTheSceneToWeChatAndItsCancelSharesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.startServices(app);
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1015);

        // Cancel slides the sheet out and shares nothing.
        ShareElement share = openShareSheet(scene);
        tapButton(share, "cancelButton");
        ScenesTabsTest.idleUntil(() -> share.getTop() >= GlobalParam.usableHeight);
        assertEquals(GlobalParam.usableHeight, share.getTop(), 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(share.pendingShare);

        // Share slides it out and shares a picture of the screen with the sheet's text.
        openShareSheet(scene);
        tapButton(share, "shareButton");
        Intent[] started = new Intent[1];
        ScenesTabsTest.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ShareDialogActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("My lock screen", started[0].getStringExtra("ShareContent"));
        assertTrue(new File(started[0].getStringExtra("ShareImagePath")).exists());
        // WeChat is installed: its timeline row sends the screen's picture.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Robolectric.buildActivity(ShareDialogActivity.class, started[0]).setup();
        ListView rows = ShareDialogTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int sent = WXAPIFactory.SENT.size();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(sent);
        assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).exists());
    }
}
