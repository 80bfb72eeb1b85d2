package com.daldarix.upsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsTestProcess;
import com.telmerex.flocker.common.UpsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** The SDK's web page: its own pages get the account's session, another site's page does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpsBrowserActivityTest {

    @Test
    public void theSessionCookieGoesOnlyToTheSdksOwnPages() throws Exception {
        UpsTestProcess.fresh();
        StubServer server = StubServer.start();
        Map<String, Object> account = new HashMap<String, Object>();
        account.put("uid", "u7");
        account.put("user_id", "7");
        account.put("phone", "13700000000");
        account.put("password", "secret");
        server.other.accounts.put("u7", account);
        Application app = RuntimeEnvironment.getApplication();
        UpsHelper.init(app);
        UpsLoginActivity login = Robolectric.buildActivity(UpsLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ups_et_login_phone)).setText("13700000000");
        ((EditText) login.findViewById(R.id.ups_et_login_password)).setText("secret");
        login.findViewById(R.id.ups_btn_login_login).performClick();
        for (int i = 0; i < 2500 && shadowOf(login).getNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Robolectric.buildActivity(UpsBrowserActivity.class, new Intent(app, UpsBrowserActivity.class)
                .putExtra("url", "http://mall.other.example/index")).setup();
        Robolectric.buildActivity(UpsBrowserActivity.class, new Intent(app, UpsBrowserActivity.class)
                .putExtra("url", "/exchange/index")).setup();
        assertNull(CookieManager.getInstance().getCookie("http://mall.other.example/index"));
        assertEquals("ups_session=u7", CookieManager.getInstance().getCookie("http://www.appserver.example/exchange/index"));
    }
}
