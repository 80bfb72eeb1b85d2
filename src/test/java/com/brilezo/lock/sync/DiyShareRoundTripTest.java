package com.brilezo.lock.sync;

import static com.brilezo.lock.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.DiyShareReceiverActivity;
import com.telmerex.flocker.settings.DiyUploadTest;
import com.telmerex.flocker.settings.NotificationActionActivity;
import com.telmerex.flocker.settings.SceneDetailActivity;
import com.telmerex.flocker.settings.ScenesGridActivity;
import com.telmerex.flocker.settings.ShareDialogActivity;
import com.telmerex.flocker.settings.diydown.SceneDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


import server.DiyShare;
import server.StubServer;

/**
 * A DIY scene the app uploads is shared by its link; the link opens the scene, which downloads
 * and applies.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyShareRoundTripTest {

    @Test
    public void sharedLinkOpensTheUploadedScene() throws Exception {
        StubServer server = StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> GlobalParam.getStoragePath() != null);
        String code = DiyUploadTest.newPlan();
        DiyShare.Shared shared = DiyUploadTest.upload(code, "Ann", "Night sky");

        // The upload's notification opens the share screen with the scene's link.
        Intent[] tapped = new Intent[1];
        waitUntil(() -> {
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                Intent i = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                tapped[0] = i != null && i.getIntExtra("action", 0) == 2 ? i : tapped[0];
            }
            return tapped[0] != null;
        });
        Robolectric.buildActivity(NotificationActionActivity.class, tapped[0]).setup();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        String link = share.getStringExtra("ShareLinkUrl");

        // Another plan is put in use; the link opens the uploaded one, which is deleted here.
        DiyUploadTest.newPlan();
        SceneDetailActivity own = open(link);
        own.findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        assertTrue(own.isFinishing());

        // Opened again, the link's scene downloads from the server; then it is applied.
        SceneDetailActivity detail = open(link);
        String diyCode = detail.getIntent().getStringExtra("diyCode");
        View status = detail.findViewById(R.id.item_status);
        status.performClick();
        waitUntil(() -> "5".equals(DiySceneDao.getColumnValue(detail, diyCode, "state")));
        // Once the screen shows the downloaded scene, its button applies it.
        waitUntil(() -> !Byte.valueOf((byte) 5).equals(status.getTag()));
        status.performClick();
        // The plan, kept under a code of its own, is the DIY scene in use.
        waitUntil(() -> DiySceneDao.getSelectedCode(detail).equals(DiySceneDao.getCodeByShareCode(detail, shared.shareCode)));
        assertEquals(1, SceneDatabase.getSelectedSceneId(detail));
        assertEquals(1, server.diy.find(shared.shareCode).downloads);
    }

    /** Opens a link as the system does: the home screen it opens shows the linked scene. */
    private static SceneDetailActivity open(String link) throws Exception {
        DiyShareReceiverActivity receiver = Robolectric.buildActivity(DiyShareReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(receiver.isFinishing());
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class,
                shadowOf(receiver).getNextStartedActivity()).setup().get();
        Intent[] detail = new Intent[1];
        waitUntil(() -> detail[0] != null || (detail[0] = shadowOf(home).getNextStartedActivity()) != null);
        SceneDetailActivity screen = Robolectric.buildActivity(SceneDetailActivity.class, detail[0]).setup().get();
        waitUntil(() -> "Night sky".equals(((TextView) screen.findViewById(R.id.text1)).getText().toString()));
        return screen;
    }
}
