package com.brilezo.lock.wxapi;

import static com.brilezo.lock.Wait.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.telmerex.flocker.common.FlockerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** WeChat's answer to a share reaches WXEntryActivity, which reports the share and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

    @Test
    public void successfulShareIsReported() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // What the share dialog stores before handing the share to WeChat.
        FlockerPreferences.getInstance(app).edit().putLong("key_pref_last_share_sid", 1002L)
                .putString("key_pref_last_share_code", "S1002").putInt("key_pref_last_share_from", 1)
                .putInt("key_pref_last_share_way", 3).commit();

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra("errCode", 0)).setup().get();

        assertTrue(activity.isFinishing());
        // The share is sent on a thread of its own.
        waitUntil(() -> server.last("logs.example", "/l/api/log/timely/write") != null);
        StubServer.Received sent = server.last("logs.example", "/l/api/log/timely/write");
        assertNotNull(sent);
        assertTrue(sent.param("data"), sent.param("data").contains("|share|"));
    }
}
