package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.util.AppUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

import server.DiyShare;
import server.StubServer;

/** A new DIY scene is uploaded with its name, label and author; the share code comes back and is kept. */
@RunWith(RobolectricTestRunner.class)
public class DiyUploadTest {

    @Test
    public void uploadDiySceneStoresShareCode() throws Exception {
        StubServer server = StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An activated install: the server gave it its user id.
        new AccountPrefs(RuntimeEnvironment.getApplication()).setUserId("U42");
        // The app's start-up looks for the storage card; where the host's folders are no volume
        // it knows, the card's root is stored the way that lookup stores what it found.
        FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2500 && app.getLockManager() == null; i++) {
            Thread.sleep(20);
        }
        if (TextUtils.isEmpty(GlobalParam.getStoragePath())) {
            new SceneDatabaseUpdater(app).setStoragePath(Environment.getExternalStorageDirectory().getPath());
        }
        String root = GlobalParam.getStoragePath();
        assertTrue(root.startsWith(Environment.getExternalStorageDirectory().getPath()));
        // A card whose DIY plans folder is not made yet (the start-up sync makes it only when no
        // scene is pending): the new plan's files make it.
        FileUtils.deleteQuietly(root + "/DockLock_Full/diy_plan/plan");
        String code = ScapeDiyController.createNewDiyPlane();
        assertNotNull(code);
        // The new scene is put on the lock screen, and the user edits it: its clock colour goes
        // into the DIY settings.
        ScapeDiyController.resetDiyRms(ScapeDiyController.readExternalDiyPlan(code));
        new LockSettings().setTimeFontColor(0, 0xffff8800);
        DiyUploadActivity upload = Robolectric.buildActivity(DiyUploadActivity.class,
                new Intent().putExtra("key_edit_diy_code", code)).setup().get();
        ((EditText) upload.findViewById(R.id.author_name)).setText("Ann");
        ((EditText) upload.findViewById(R.id.diy_scene_name)).setText("Night sky");
        ((LinearLayout) upload.findViewById(R.id.upload_label_layout)).getChildAt(0).performClick();
        assertEquals(upload.getString(R.string.upload_label_scenery),
                ((EditText) upload.findViewById(R.id.upload_label)).getText().toString());
        upload.findViewById(R.id.activity_title_ok).performClick();

        DiyRmsBean plan = null;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            plan = ScapeDiyController.readExternalDiyPlan(code);
            if (plan != null && plan.getShareCode() != null && !plan.getShareCode().isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue(upload.isFinishing());
        assertNotNull(plan);
        DiyShare.Shared shared = server.diy.find(plan.getShareCode());
        assertNotNull(shared);
        assertEquals("Ann", shared.fields.get("authorName"));
        assertEquals("Night sky", shared.fields.get("sceneName"));
        assertEquals("Scenery", shared.fields.get("tags"));
        assertNotNull(server.diy.stored(shared.fields.get("resKey")));
    }

    /** A share link brings up the home screen, which opens the shared DIY scene. */
    @Test
    public void shareLinkOpensDiyScene() throws Exception {
        StubServer server = StubServer.start();
        for (String key : new String[] {"U7_1.xml", "s_U7_1.jg", "U7_1.zip"}) {
            server.diy.owners.put(key, "U7");
        }
        String answer = AppUtils.httpRequest(RuntimeEnvironment.getApplication(), "http://diy.vendor.example/share/putScene",
                Map.of("userId", "U7", "authorName", "Bo", "sceneName", "Sea", "configKey", "U7_1.xml",
                        "imgKey", "s_U7_1.jg", "resKey", "U7_1.zip", "diyCode", "1"), 5000, 5000).body;
        String code = new JSONObject(answer).getString("shareCode");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://diy.vendor.example/share/page/" + code + "?code=" + code));
        DiyShareReceiverActivity receiver = Robolectric.buildActivity(DiyShareReceiverActivity.class, link).setup().get();
        assertTrue(receiver.isFinishing());
        Intent home = shadowOf(receiver).getNextStartedActivity();
        assertEquals(ScenesGridActivity.class.getName(), home.getComponent().getClassName());
        ScenesGridActivity grid = Robolectric.buildActivity(ScenesGridActivity.class, home).setup().get();
        Intent detail = null;
        for (int i = 0; i < 2500 && detail == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            detail = shadowOf(grid).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(SceneDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(code, detail.getStringExtra("share_Code"));
        assertEquals("Sea", detail.getStringExtra("labelName"));
    }
}
