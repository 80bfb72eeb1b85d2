package com.telmerex.lib.util;

import static com.telmerex.lib.util.SceneStoreApiTest.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telmerex.diyshare.api.dtd.BaseResult;
import com.telmerex.diyshare.api.dtd.share.DiySceneBrief;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.diyshare.api.dtd.share.GetDiySceneListResult;
import com.telmerex.diyshare.api.dtd.share.GetDiySceneResult;
import com.telmerex.diyshare.api.dtd.share.PutSceneResult;
import com.telmerex.diyshare.api.dtd.store.GetTokenResult;
import com.telmerex.lib.net.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import server.StubServer;

/** A DIY scene shared by one run is listed and downloaded by the next request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiyShareApiTest {

    static final String DIY = "http://diy.vendor.example/";

    /** Sends a file the way the upload SDK's stand-in does. */
    static int upload(String token, String key, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(DIY + "store/upload?key=" + key + "&token=" + token)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = c.getOutputStream();
        out.write(data);
        out.close();
        return c.getResponseCode();
    }

    @Test
    public void uploadedSceneIsListedAndDownloaded() throws Exception {
        StubServer server = StubServer.start();
        GetTokenResult tokens = call(DIY + "store/getToken", GetTokenResult.class, "userId", "U42");
        assertEquals(3, tokens.getTokens().size());
        String token = tokens.getTokens().get(0).getToken();
        byte[] zip = {'P', 'K', 3, 4, 1, 2, 3};
        assertEquals(200, upload(token, "U42_plan.xml", "<plan/>".getBytes("UTF-8")));
        assertEquals(200, upload(token, "s_U42_plan.jg", new byte[] {1, 2}));
        assertEquals(200, upload(token, "U42_plan.zip", zip));

        PutSceneResult put = call(DIY + "share/putScene", PutSceneResult.class, "userId", "U42", "authorName", "Ann",
                "sceneName", "My plan", "intro", "", "tags", "", "imgKey", "s_U42_plan.jg", "configKey", "U42_plan.xml",
                "resKey", "U42_plan.zip", "privilege", "0", "imgSize", "2", "resSize", "7", "rh", "800", "rv", "480",
                "minKernel", "14", "diyCode", "plan1", "picCount", "1");
        assertTrue(put.isSuccess());

        GetDiySceneListResult list = call(DIY + "share/getSceneList", GetDiySceneListResult.class, "sort", "0",
                "filter", "0", "pageNum", "1", "pageSize", "10", "rh", "320");
        DiySceneBrief first = list.getSceneList().get(0);
        assertEquals(put.getShareCode(), first.getShareCode());
        assertEquals("My plan", first.getSceneName());

        DiySceneData scene = call(DIY + "share/getScene", GetDiySceneResult.class, "shareCode", put.getShareCode(),
                "kernel", "14").getDiyScene();
        assertEquals("plan1", scene.getDiyCode());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan1.zip");
        assertTrue(HttpUtils.download(RuntimeEnvironment.getApplication(), scene.getResUrl(), file.getPath(), 5000, 5000));
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
        assertEquals(1, server.diy.find(put.getShareCode()).downloads);
    }

    /** Without a token nothing is stored, and a share naming files never uploaded is refused. */
    @Test
    public void uploadNeedsATokenAndShareNeedsTheUploadedFiles() throws Exception {
        StubServer.start();
        assertEquals(401, upload("forged", "x.zip", new byte[] {1}));
        BaseResult refused = call(DIY + "share/putScene", PutSceneResult.class, "userId", "U43", "sceneName", "X",
                "imgKey", "a", "configKey", "b", "resKey", "x.zip");
        assertEquals(40001, refused.getStatusCode());
        BaseResult missing = call(DIY + "share/getScene", GetDiySceneResult.class, "shareCode", "S0");
        assertEquals(40103, missing.getStatusCode());
    }
}
