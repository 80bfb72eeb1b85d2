package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilezo.lock.diy.DiyEditorHarness;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.DiyShare;
import server.StubServer;

/**
 * The user's DIY plans go up from the upload screen, one edited in the lock screen's editor and
 * one left as the DIY tab made it: the server lists each in the DIY grid and holds its package.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyUploadTest extends DiyEditorHarness {

    /** Makes a new plan from the DIY tab's title, as a user confirms it; returns its code. */
    public static String newPlan() {
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager_home_scenes)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (((TypedScenesFragment) f).listMode == 1) {
                ((TypedScenesFragment) f).titleView.performClick();
            }
        }
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_positive_button).performClick();
        return DiySceneDao.getSelectedCode(home);
    }

    /** Opens the upload screen of a plan and fills in its author and name. */
    static DiyUploadActivity uploadScreen(String code, String author, String name) {
        DiyUploadActivity upload = Robolectric.buildActivity(DiyUploadActivity.class,
                new Intent().putExtra("key_edit_diy_code", code)).setup().get();
        ((EditText) upload.findViewById(R.id.author_name)).setText(author);
        ((EditText) upload.findViewById(R.id.diy_scene_name)).setText(name);
        return upload;
    }

    /**
     * Uploads a plan with its first label, as a user does; returns the share the server made once
     * the plan holds its share code.
     */
    public static DiyShare.Shared upload(String code, String author, String name) throws Exception {
        DiyUploadActivity upload = uploadScreen(code, author, name);
        ((LinearLayout) upload.findViewById(R.id.upload_label_layout)).getChildAt(0).performClick();
        upload.findViewById(R.id.activity_title_ok).performClick();
        DiyRmsBean plan = null;
        for (int i = 0; i < 1000 && (plan == null || plan.getShareCode() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            plan = ScapeDiyController.readExternalDiyPlan(code);
        }
        assertTrue(upload.isFinishing());
        assertNotNull(plan.getShareCode());
        return StubServer.get().diy.find(plan.getShareCode());
    }

    /** The entries of a package the server holds. */
    static String entries(DiyShare.Shared shared) throws Exception {
        String names = "";
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                StubServer.get().diy.stored(shared.fields.get("resKey"))));
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            names += e.getName() + " ";
        }
        return names;
    }

    @Test
    public void editedAndNewPlansAreUploaded() throws Exception {
        // The word panel puts a word on the DIY scene; the finish tile saves it into its plan.
        tapItem(2);
        LockscreenActivity lock = LockscreenActivity.getInstance();
        ((EditText) lock.findViewById(R.id.password_edit_text)).setText("Hello DIY");
        lock.findViewById(R.id.action_button).performClick();
        frames(3);
        tapItem(7);
        String edited = DiySceneDao.getSelectedCode(lock);
        frames(30);
        String made = newPlan();
        assertFalse(edited.equals(made));

        // An empty author and a label of digits are refused.
        DiyUploadActivity refused = uploadScreen(made, "", "Sea");
        refused.findViewById(R.id.activity_title_ok).performClick();
        assertEquals(refused.getString(R.string.diy_null_tip),
                ((EditText) refused.findViewById(R.id.author_name)).getError().toString());
        ((EditText) refused.findViewById(R.id.author_name)).setText("Bo");
        ((EditText) refused.findViewById(R.id.upload_label)).setText("42");
        refused.findViewById(R.id.activity_title_ok).performClick();
        assertEquals(refused.getString(R.string.diy_label_value_number_error),
                ((EditText) refused.findViewById(R.id.upload_label)).getError().toString());
        assertFalse(refused.isFinishing());

        DiyShare.Shared word = upload(edited, "Ann", "Night sky");
        DiyShare.Shared plain = upload(made, "Bo", "Sea");
        assertEquals("Ann", word.fields.get("authorName"));
        assertEquals("Scenery", word.fields.get("tags"));
        // The store token and the uploader's id go over HTTPS.
        assertTrue(StubServer.get().last("diy.vendor.example", "/store/getToken").secure);
        assertTrue(StubServer.get().last("diy.vendor.example", "/share/putScene").secure);
        assertTrue(new String(StubServer.get().diy.stored(word.fields.get("configKey")), "UTF-8").contains("Hello DIY"));
        assertTrue(entries(word).contains("diy_plan/plan/"));
        assertTrue(entries(plain).contains("diy_plan/plan/"));
        String rows = SceneListsTest.rows(Robolectric.buildActivity(DiyScenesGridActivity.class).setup().get());
        assertTrue(rows, rows.contains("Night sky") && rows.contains("Sea"));
    }

    @Test
    public void aFailedUploadIsNotifiedAsFailed() throws Exception {
        String made = newPlan();
        DiyUploadActivity upload = uploadScreen(made, "Bo", "Sea");
        ((LinearLayout) upload.findViewById(R.id.upload_label_layout)).getChildAt(0).performClick();
        // No server can be reached while the plan goes up.
        ServerSocket down = StubServer.offline();
        try {
            upload.findViewById(R.id.activity_title_ok).performClick();
            ShadowNotificationManager nm = shadowOf((NotificationManager) upload.getSystemService(Context.NOTIFICATION_SERVICE));
            String progress = "Sea" + upload.getString(R.string.is_downloading);
            for (int i = 0; i < 1000 && (nm.getNotification(301) == null
                    || progress.equals(nm.getNotification(301).tickerText.toString())); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("Sea" + upload.getString(R.string.cannot_upload), nm.getNotification(301).tickerText.toString());
        } finally {
            down.close();
            StubServer.start();
        }
    }
}
