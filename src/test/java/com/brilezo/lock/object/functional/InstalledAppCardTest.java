package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.brilezo.lock.object.element.StoreSceneTestBase;
import com.brilezo.lock.prefs.ReappStore;
import com.telmerex.flocker.settings.ScenesTabsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Scene 1015's panel of type 9023 offers its app (com.example.torch) only while it is not installed. */
public class InstalledAppCardTest extends StoreSceneTestBase {

    @Test
    public void anInstalledAppGetsNoCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo torch = new PackageInfo();
        torch.packageName = "com.example.torch";
        shadowOf(app.getPackageManager()).installPackage(torch);
        PopAppPanel panel = RecommendedAppCardTest.lockAgainWithTheService(app);
        // The positions arrive (and are kept), but the panel offers only apps not installed yet.
        ReappStore kept = new ReappStore(app);
        ScenesTabsTest.idleUntil(() -> kept.getSavedJson() != null && kept.getSavedJson().contains("com.example.torch"));
        Thread.sleep(300);
        assertNull(ReflectionHelpers.getField(panel, "item"));
    }
}
