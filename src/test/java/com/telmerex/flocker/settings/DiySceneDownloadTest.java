package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.diydown.SceneDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.DiyShare;
import server.StubServer;

/** A shared DIY scene opened from the DIY grid downloads through diydown and is applied. */
@RunWith(RobolectricTestRunner.class)
public class DiySceneDownloadTest {

    @Test
    public void sharedDiySceneDownloadsAndApplies() throws Exception {
        // Storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        SceneListsTest.shareDiyScene("U8", "plan8", "Pond");
        DiyScenesGridActivity grid = Robolectric.buildActivity(DiyScenesGridActivity.class).setup().get();
        SceneListsTest.rows(grid);
        Intent intent = ScenesTabsTest.tap(grid, 11, 0, 3);
        SceneDetailActivity detail = Robolectric.buildActivity(SceneDetailActivity.class, intent).setup().get();
        ScenesTabsTest.idleUntil(() -> "Pond".equals(((TextView) detail.findViewById(R.id.text1)).getText().toString()));
        assertEquals("Pond", ((TextView) detail.findViewById(R.id.text1)).getText().toString());
        // The status button downloads the shared plan and its package; then it applies the scene.
        View status = detail.findViewById(R.id.item_status);
        ShareDialogTest.assertShown(status);
        status.performClick();
        ScenesTabsTest.idleUntil(() -> "5".equals(DiySceneDao.getColumnValue(detail, "plan8", "state")));
        ScenesTabsTest.idle();
        assertTrue(new File(GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/img/s_plan8.jg").exists());
        assertEquals("5", DiySceneDao.getColumnValue(detail, "plan8", "state"));
        status.performClick();
        ScenesTabsTest.idleUntil(() -> "plan8".equals(DiySceneDao.getSelectedCode(detail))
                && SceneDatabase.getSelectedSceneId(detail) == 1);
        assertEquals("plan8", DiySceneDao.getSelectedCode(detail));
        assertEquals(1, SceneDatabase.getSelectedSceneId(detail));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        SceneListsTest.shareDiyScene("U9", "plan9", "Lake");
        DiyScenesGridActivity grid = Robolectric.buildActivity(DiyScenesGridActivity.class).setup().get();
        SceneListsTest.rows(grid);
        SceneDetailActivity detail = Robolectric.buildActivity(SceneDetailActivity.class,
                ScenesTabsTest.tap(grid, 11, 0, 3)).setup().get();
        ScenesTabsTest.idleUntil(() -> "Lake".equals(((TextView) detail.findViewById(R.id.text1)).getText().toString()));
        // The status button starts the download; its cancel button stops it.
        detail.findViewById(R.id.item_status).performClick();
        View cancel = detail.findViewById(R.id.item_download);
        ScenesTabsTest.idleUntil(() -> cancel.isShown());
        cancel.performClick();
        ScenesTabsTest.idle();
        assertEquals("1", DiySceneDao.getColumnValue(detail, "plan9", "state"));
        assertEquals("5", DiySceneDao.getColumnValue(detail, "plan9", "process_state"));
    }

    @Test
    public void aMalformedNumberInASharedPlanLosesNoOtherEntry() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        // Another user shares a real plan package with a plan xml whose first entry is no int.
        DiyShare.Shared made = DiyUploadTest.upload(DiyUploadTest.newPlan(), "Bo", "Sea");
        String code = made.fields.get("diyCode");
        String token = SceneListsTest.send("store/getToken?userId=U8", new byte[0])
                .replaceFirst("(?s).*?\"token\":\"([^\"]+)\".*", "$1");
        SceneListsTest.send("store/upload?key=p.xml&token=" + token, ("<map><int name=\"65537\" value=\"1.5\" />"
                + "<string name=\"item\">{&quot;x&quot;:1,&quot;y&quot;:2}</string><boolean name=\"b\" value=\"true\" /></map>").getBytes("UTF-8"));
        SceneListsTest.send("store/upload?key=s_p.jg&token=" + token, StubServer.get().diy.stored(made.fields.get("imgKey")));
        SceneListsTest.send("store/upload?key=p.zip&token=" + token, StubServer.get().diy.stored(made.fields.get("resKey")));
        SceneListsTest.send("share/putScene?userId=U8&authorName=Ann&sceneName=Pond&imgKey=s_p.jg&configKey=p.xml&resKey=p.zip&resSize="
                + made.fields.get("resSize") + "&minKernel=1&diyCode=" + code, new byte[0]);
        DiyScenesGridActivity grid = Robolectric.buildActivity(DiyScenesGridActivity.class).setup().get();
        SceneListsTest.rows(grid);
        SceneDetailActivity detail = Robolectric.buildActivity(SceneDetailActivity.class,
                ScenesTabsTest.tap(grid, 11, 0, 3)).setup().get();
        ScenesTabsTest.idleUntil(() -> "Pond".equals(((TextView) detail.findViewById(R.id.text1)).getText().toString()));
        detail.findViewById(R.id.item_status).performClick();
        ScenesTabsTest.idleUntil(() -> "5".equals(DiySceneDao.getColumnValue(detail, code, "state")));
        ScenesTabsTest.idle();
        // The download's copy keeps the entries after the bad one, its item scaled to the screen.
        String copy = "";
        for (File f : new File(GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/plan/").listFiles()) {
            copy += f.getName().endsWith(".xml") ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        }
        assertTrue(copy, copy.contains("<string name=\"item\">{&quot;x&quot;:") && copy.contains("<boolean name=\"b\" value=\"true\" />"));
    }
}
