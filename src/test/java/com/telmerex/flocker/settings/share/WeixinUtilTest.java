package com.telmerex.flocker.settings.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilezo.lock.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A picture shared to the WeChat timeline reaches WeChat with a thumbnail; WeChat's answer goes to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeixinUtilTest {

    @Test
    public void pictureGoesToTimelineAndAnswerComesBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = WXAPIFactory.SENT.size();

        WeixinUtil.shareImage(WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false), picture.getPath(), 1);

        assertEquals(before + 1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(before);
        assertEquals(1, req.scene);
        assertTrue(req.transaction.startsWith("img"));
        assertEquals(picture.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 31744);
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertNotNull(answer);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // What WXEntryActivity does with it is WXEntryActivityTest's.
        assertEquals(0, answer.getIntExtra("errCode", -1));
    }
}
