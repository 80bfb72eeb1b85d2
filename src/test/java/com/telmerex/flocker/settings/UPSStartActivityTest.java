package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsTestProcess;
import com.daldarix.upsdk.UpsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

/** UPSStartActivity starts the rewards SDK; its main page loads the account from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UPSStartActivityTest {

    @Test
    public void startOpensMainPageWithAccount() throws Exception {
        UpsTestProcess.fresh();
        StubServer server = StubServer.start();
        UPSStartActivity start = Robolectric.buildActivity(UPSStartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(UpsMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3001, next.getIntExtra("ups_main_type", 0));

        UpsMainActivity main = Robolectric.buildActivity(UpsMainActivity.class, next).setup().get();
        TextView tid = (TextView) main.findViewById(R.id.ups_tv_main_uic);
        for (int i = 0; i < 2500 && tid.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StubServer.Received home = server.last("api.sample-host.example", "/user/home");
        assertNotNull(home);
        assertEquals(start.getPackageName(), home.param("appid"));
        boolean known = false;
        for (java.util.Map<String, Object> a : server.other.accounts.values()) {
            known |= a.get("tid").equals(tid.getText().toString());
        }
        assertTrue("tid of a server account: " + tid.getText(), known);
        assertEquals("红包赚钱", ((TextView) main.findViewById(R.id.ups_tv_head_title)).getText().toString());
    }
}
