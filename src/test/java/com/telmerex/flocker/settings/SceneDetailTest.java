package com.telmerex.flocker.settings;

import static com.brilezo.lock.resource.SceneDownloadTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.diydown.SceneDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.zip.ZipFile;

import server.StubServer;

/** A scene's detail shows its data, download stores it in storage and the provider, apply selects it. */
@RunWith(RobolectricTestRunner.class)
public class SceneDetailTest {

    @Test
    public void detailShowsTheSceneDownloadStoresItAndApplySelectsIt() throws Exception {
        // Storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        // The home screen's first tab lists the server's scenes; a tap on the second opens its detail.
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        ScenesTabsTest.rows(home, 2);
        // The storage has room once the app has found its path.
        ScenesTabsTest.idleUntil(() -> GlobalParam.getStoragePath() != null);
        ShadowStatFs.registerStats(GlobalParam.getStoragePath(), 100000, 50000, 50000);
        Intent intent = ScenesTabsTest.tap(home, 2, 1, 3);
        SceneDetailActivity detail = Robolectric.buildActivity(SceneDetailActivity.class, intent).setup().get();
        ScenesTabsTest.idleUntil(() -> "Sea".equals(((TextView) detail.findViewById(R.id.scene_title)).getText().toString()));
        assertEquals("Sea", ((TextView) detail.findViewById(R.id.scene_title)).getText().toString());
        assertEquals(1, state(RuntimeEnvironment.getApplication(), 1002));
        // A scene never voted for shows the vote button unpressed.
        assertEquals(R.drawable.btn_good_normal, Shadows.shadowOf(
                detail.findViewById(R.id.tv_scene_detail_vote).getBackground()).getCreatedFromResId());

        // The primary button downloads the package; then it applies the scene.
        detail.findViewById(R.id.primary_action_button).performClick();
        ScenesTabsTest.idleUntil(() -> state(RuntimeEnvironment.getApplication(), 1002) == 0);
        ScenesTabsTest.idle();
        ZipFile zip = new ZipFile(GlobalParam.getStoragePath() + "/DockLock_Full/Scene/1002.zip");
        assertNotNull(zip.getEntry("SCRIPT/root.bin"));
        zip.close();
        assertEquals(0, state(RuntimeEnvironment.getApplication(), 1002));
        detail.findViewById(R.id.primary_action_button).performClick();
        ScenesTabsTest.idleUntil(() -> SceneDatabase.getSelectedSceneId(detail) == 1002);
        assertEquals(1002, SceneDatabase.getSelectedSceneId(detail));
    }
}
