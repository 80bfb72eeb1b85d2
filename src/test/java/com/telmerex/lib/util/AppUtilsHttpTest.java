package com.telmerex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.telmerex.lib.net.HttpResult;
import com.telmerex.lib.net.RequestStatus;
import com.telmerex.locker.api.dtd.GetSceneListResultV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** AppUtils.httpRequest posts the form to the scene store and the result bean reads its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsHttpTest {

    @Test
    public void sceneListRequestReachesServerAndParses() {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNum", "1");
        params.put("pageSize", "2");

        HttpResult r = AppUtils.httpRequest(app, "http://lock.vendor.example/locker/api/v2/scene/list", params, 5000, 5000);

        assertEquals(RequestStatus.SUCCESS, r.status);
        assertEquals("2", server.last("lock.vendor.example", "/locker/api/v2/scene/list").param("pageSize"));
        GetSceneListResultV2 list = new Gson().fromJson(r.body, GetSceneListResultV2.class);
        assertTrue(list.isSuccess());
        assertEquals(2, list.getSceneList().size());
        assertTrue(list.getTotalPage() >= 1);
    }

    @Test
    public void unreachableHostGivesNoAnswer() {
        HttpResult r = AppUtils.httpRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/x", 2000, 2000);
        assertEquals(-1, r.status);
        assertFalse(r.body != null);
    }
}
