package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.connect.share.QQShare;
import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The older direct QQ share: the scene is handed to QQ, the user is told, and the screen closes on return. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareQQActivityTest {

    @Test
    public void sharesSceneToQqThenClosesOnReturn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareQQActivity.class)
                .putExtra("ShareTitle", "Rain")
                .putExtra("ShareContent", "A rainy scene")
                .putExtra("ShareLinkUrl", "http://share.example/s/42")
                .putExtra("ShareSceneId", 42);
        int before = QQShare.SENT.size();
        ActivityController<ShareQQActivity> controller = Robolectric.buildActivity(ShareQQActivity.class, intent).setup();

        assertEquals(before + 1, QQShare.SENT.size());
        Bundle sent = QQShare.SENT.get(before);
        assertEquals("qq", sent.getString("target"));
        assertEquals("Rain", sent.getString("title"));
        assertEquals("A rainy scene", sent.getString("summary"));
        assertEquals("http://share.example/s/42", sent.getString("targetUrl"));
        assertEquals("http://res.example/locker/share/scene42_120x200.jpg", sent.getString("imageUrl"));
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertFalse(controller.get().isFinishing());

        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }
}
