package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;

import com.brilezo.lock.object.element.StoreSceneTestBase;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.common.FlockerUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The quick panel of scene 1003 offers a recommended app (com.example.torch) only while it is not installed. */
public class InstalledAppCardTest extends StoreSceneTestBase {

    @Test
    public void anInstalledAppGetsNoCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo torch = new PackageInfo();
        torch.packageName = RecommendedAppCardTest.TORCH;
        shadowOf(app.getPackageManager()).installPackage(torch);
        LockSceneMode scene = RecommendedAppCardTest.showSceneWithQuickApps(app);
        View view = gameView();
        // The positions arrive (and are kept), but the panel takes only apps not installed yet:
        // it fetches no icon for this one, and its third opening holds the nine quick apps alone.
        RecommendedAppCardTest.openTwice(app, scene, view);
        Thread.sleep(500);
        FastAppPanel panel = FastAppPanelTest.openPanel(scene, view, 9);
        for (Object item : (Object[]) ReflectionHelpers.getField(panel, "appItems")) {
            assertNotEquals(RecommendedAppCardTest.TORCH, ReflectionHelpers.getField(item, "actionName"));
        }
        assertNull(FlockerUtils.getStorageFile("/DockLock_Full/ReAppImage/" + RecommendedAppCardTest.TORCH + ".png"));
    }
}
