package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Service;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.object.element.FunctionEdgeContainer;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.tencent.qqmusic.third.IQQMusicServiceForThird;
import com.tencent.qqmusic.third.QQMusicServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The side bar's music function opens the QQ Music widget on the lock screen; it binds QQ Music's
 * player service, shows its song and sends play, pause and next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicWidgetTest {

    /** Taps r and runs the main looper until done holds. */
    private static void tap(View view, Rect r, BooleanSupplier done) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        Thread.sleep(300);
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void widgetShowsTheSongAndSendsPlayPauseNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // QQ Music is installed with its player service, which answers the interface's action.
        ComponentName service = new ComponentName("com.tencent.qqmusic", QQMusicServiceStandIn.class.getName());
        PackageInfo qq = new PackageInfo();
        qq.packageName = service.getPackageName();
        qq.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(qq);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        Intent bind = new Intent(IQQMusicServiceForThird.class.getName()).setPackage(service.getPackageName());
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        // The system binds the service that the app's intent resolves to.
        ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
        QQMusicServiceStandIn.Player player = (QQMusicServiceStandIn.Player) Robolectric.buildService(
                Class.forName(found.serviceInfo.name).asSubclass(Service.class), bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, player);

        // The store's scene 1003: its side bar's music function (type 4) opens the widget.
        LockSceneMode scene = SideBarFunctionsTest.showFunctionsScene(app);
        FunctionEdgeContainer bar = (FunctionEdgeContainer) scene.findElementByType(9019);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        SideBarFunctionsTest.slide(view, bar.rightTouchRect, -30);
        SideBarFunctionsTest.tapItem(view, bar, 4);
        QQMusicRemindView widget = (QQMusicRemindView) scene.findElementByType(100);
        for (int i = 0; i < 250 && (Integer) ReflectionHelpers.getField(widget, "stage") != 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Song A", ReflectionHelpers.getField(widget, "songName"));
        assertEquals("Singer A", ReflectionHelpers.getField(widget, "singerName"));

        Rect play = ReflectionHelpers.getField(widget, "playButtonRect");
        tap(view, play, () -> player.getPlayState() == 0);
        assertEquals(0, player.getPlayState());
        tap(view, play, () -> player.getPlayState() == 1);
        assertEquals(1, player.getPlayState());
        tap(view, (Rect) ReflectionHelpers.getField(widget, "nextButtonRect"),
                () -> "Song B".equals(ReflectionHelpers.getField(widget, "songName")));
        assertEquals(1, player.getPlayPos());
        assertEquals("Song B", ReflectionHelpers.getField(widget, "songName"));
    }
}
