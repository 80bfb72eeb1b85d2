package com.daldarix.upsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsTestProcess;
import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.telmerex.flocker.common.UpsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** Login with phone and password: empty or malformed fields are refused, a known account logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpsLoginActivityTest {

    @Test
    public void loginChecksFieldsAndLogsIn() throws Exception {
        UpsTestProcess.fresh();
        StubServer server = StubServer.start();
        Map<String, Object> account = new HashMap<String, Object>();
        account.put("uid", "u9");
        account.put("user_id", "9");
        account.put("phone", "13800000000");
        account.put("password", "secret");
        server.other.accounts.put("u9", account);
        Application app = RuntimeEnvironment.getApplication();
        UpsHelper.init(app);
        UpsLoginActivity login = Robolectric.buildActivity(UpsLoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.ups_et_login_phone);
        EditText password = (EditText) login.findViewById(R.id.ups_et_login_password);

        password.setText("secret");
        login.findViewById(R.id.ups_btn_login_login).performClick();
        assertEquals(login.getString(R.string.ups_login_phone_empty), ShadowToast.getTextOfLatestToast());
        phone.setText("12345");
        login.findViewById(R.id.ups_btn_login_login).performClick();
        assertEquals(login.getString(R.string.ups_login_phone_right), ShadowToast.getTextOfLatestToast());
        assertNull(server.last("api.app-host.example", "/user/login"));

        phone.setText("13800000000");
        login.findViewById(R.id.ups_btn_login_login).performClick();
        Intent next = null;
        for (int i = 0; i < 2500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        assertEquals("secret", server.last("api.app-host.example", "/user/login").param("password"));
        assertEquals(UpsMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3001, next.getIntExtra("ups_main_type", 0));
        assertEquals("u9", Proxy_Common_CacheManager.getString(app, "ups_uid", ""));
        assertEquals(login.getString(R.string.ups_login_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCodeAndLogsIn() throws Exception {
        UpsTestProcess.fresh();
        StubServer server = StubServer.start();
        UpsPasswordActivity reset = codeTextedTo(server, "13900000000");
        // The code the server texted to the phone.
        ((EditText) reset.findViewById(R.id.ups_et_password_captchas)).setText(server.other.captchas.get("13900000000"));
        ((EditText) reset.findViewById(R.id.ups_et_password_newpass)).setText("fresh");
        for (int id : new int[] {R.id.ups_et_password_phone, R.id.ups_et_password_captchas,
                R.id.ups_et_password_newpass, R.id.ups_btn_password_login}) {
            View shown = reset.findViewById(id);
            assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        }
        reset.findViewById(R.id.ups_btn_password_login).performClick();
        Intent next = null;
        for (int i = 0; i < 2500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(reset).getNextStartedActivity();
        }
        assertEquals(UpsMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fresh", server.last("api.app-host.example", "/user/change/login").param("password"));
    }

    @Test
    public void aMistypedCodeLeavesTheResetScreenWithAMessage() throws Exception {
        UpsTestProcess.fresh();
        StubServer server = StubServer.start();
        UpsPasswordActivity reset = codeTextedTo(server, "13900000001");
        // Texted codes have four digits from 1000 up: this one is mistyped.
        ((EditText) reset.findViewById(R.id.ups_et_password_captchas)).setText("0000");
        ((EditText) reset.findViewById(R.id.ups_et_password_newpass)).setText("fresh");
        reset.findViewById(R.id.ups_btn_password_login).performClick();
        for (int i = 0; i < 2500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(reset).getNextStartedActivity());
        assertEquals(reset.getString(R.string.ups_net_data_exception), ShadowToast.getTextOfLatestToast());
    }

    /** From the login screen's "forgot password" link, asks for a code texted to the phone. */
    private static UpsPasswordActivity codeTextedTo(StubServer server, String phone) throws InterruptedException {
        UpsHelper.init(RuntimeEnvironment.getApplication());
        UpsLoginActivity login = Robolectric.buildActivity(UpsLoginActivity.class).setup().get();
        login.findViewById(R.id.ups_tv_login_forget).performClick();
        UpsPasswordActivity reset = Robolectric.buildActivity(UpsPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) reset.findViewById(R.id.ups_et_password_phone)).setText(phone);
        reset.findViewById(R.id.ups_tv_password_capthas).performClick();
        for (int i = 0; i < 2500 && !server.other.captchas.containsKey(phone); i++) {
            Thread.sleep(20);
        }
        return reset;
    }
}
