package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.flocker.R;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A scene is shared from the share dialog to WeChat, Sina and Tencent Weibo, QQ and Qzone, with the edited text and picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    public static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The control is on screen with a size after layout, as the user sees it. */
    static void assertShown(View control) {
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
    }

    /** The text of the app's last toast (its own toast view). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** The settings screens bind CoreService: Robolectric hands them the service's own binder. */
    public static void bindCoreService() {
        Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE")
                .setClassName("com.brilezo.lock", CoreService.class.getName());
        IBinder binder = Robolectric.buildService(CoreService.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
    }

    /** Opens the share dialog as FlockerFunction does for a scene with its picture and picks a row. */
    static ShareDialogActivity pick(Activity from, String image, int row) {
        FlockerFunction.openShareScene(from, "Night sky", image, "Ann", 1001L);
        Intent dialogIntent = shadowOf(from).getNextStartedActivity();
        ShareDialogActivity dialogActivity = Robolectric.buildActivity(ShareDialogActivity.class, dialogIntent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = list(dialog.getWindow().getDecorView());
        View tapped = rows.getChildAt(row);
        assertShown(tapped);
        rows.performItemClick(tapped, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogActivity.isFinishing());
        return dialogActivity;
    }

    /**
     * Opens the share dialog as FlockerFunction does for a scene with its picture, picks a row,
     * edits the text and sends; returns what the service's stand-in got.
     */
    static <T> T share(Activity from, String image, int row, String text, List<T> sent) throws Exception {
        Intent settingIntent = shadowOf(pick(from, image, row)).getNextStartedActivity();
        ShareSettingActivity setting = Robolectric.buildActivity(ShareSettingActivity.class, settingIntent).setup().get();
        ((EditText) setting.findViewById(R.id.content_input)).setText(text);
        int before = sent.size();
        setting.findViewById(R.id.action_one).performClick();
        if (!setting.isFinishing()) {
            // Not signed in yet: the first tap signs in, the second one shares.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(setting.getString(R.string.share_authorized), latestToast());
            setting.findViewById(R.id.action_one).performClick();
        }
        for (int i = 0; i < 500 && sent.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, sent.size());
        assertTrue(setting.isFinishing());
        return sent.get(before);
    }

    @Test
    public void shareSceneToEachService() throws Exception {
        bindCoreService();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(home.getFilesDir(), "night.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // WeChat is installed: its rows send the picture at once, to the timeline on row 1.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(home.getPackageManager()).installPackage(wechat);
        int sentToWx = WXAPIFactory.SENT.size();
        pick(home, picture.getPath(), 1);
        assertEquals(sentToWx + 1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(sentToWx);
        assertEquals(1, req.scene);
        assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).exists());

        String[] sina = share(home, picture.getPath(), 2, "Nice ", StatusesAPI.POSTED);
        assertTrue(sina[0].startsWith("Nice http://locker.example/?&theme=1001&"));
        assertTrue(new File(sina[1]).exists());

        Bundle weibo = share(home, picture.getPath(), 3, "Look at this", QQShare.SENT);
        assertEquals("tweibo", weibo.getString("target"));
        assertEquals("Look at this", weibo.getString("summary"));
        assertTrue(new File(weibo.getString("imageUrl")).exists());

        Bundle qq = share(home, picture.getPath(), 4, "For you", QQShare.SENT);
        assertEquals("qq", qq.getString("target"));
        assertEquals("For you", qq.getString("summary"));
        assertEquals("http://locker.example/?&theme=1001&", qq.getString("targetUrl"));
        // QQ is handed the share on a task thread and answers on the main thread a moment later.
        ScenesTabsTest.idleUntil(() -> home.getString(R.string.share_success).equals(latestToast()));
        assertEquals(home.getString(R.string.share_success), latestToast());

        Bundle qzone = share(home, null, 5, "My lock screen", QQShare.SENT);
        assertEquals("qzone", qzone.getString("target"));
        assertEquals("My lock screen", qzone.getString("summary"));
        assertNull(qzone.get("imageUrl"));
    }

    @Test
    public void diyShareTextNamesTheScene() {
        bindCoreService();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FlockerFunction.openShareDiy(home, "Pond", "U8", null, "http://diy.vendor.example/share/page/U8", true);
        ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        ShareSettingActivity setting = Robolectric.buildActivity(ShareSettingActivity.class,
                shadowOf(dialog).getNextStartedActivity()).setup().get();
        assertEquals("I made the lock-screen scene Pond myself. Have a look!",
                ((EditText) setting.findViewById(R.id.content_input)).getHint().toString());
    }
}
