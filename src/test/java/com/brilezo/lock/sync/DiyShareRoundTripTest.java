package com.brilezo.lock.sync;

import static com.brilezo.lock.Wait.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brilezo.lock.object.callback.ShareCallback;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.diyshare.api.dtd.store.GetTokenResult;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.lib.net.FileDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import server.StubServer;

/** A DIY scene one run shares is listed by the next request and its package downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DiyShareRoundTripTest {

    /** What ShareCallback hears of the share. */
    static final class Shared implements ShareCallback {
        volatile String shareCode;

        public void onUploadProgress(String code, int progress) {
        }

        public void onUploadError(String code, String progress, String errorInfo) {
        }

        public void onUploadFinish(String code, String uploadUserId, String username, String username2,
                String resourceCode, String shareCode, String shareHtml, String oldUploadCode) {
            this.shareCode = shareCode;
        }
    }

    @Test
    public void sharedSceneIsListedAndDownloaded() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // One run: the files go up with the store token (as the upload SDK sends them), then the
        // share is registered.
        Object[] token = new Object[1];
        HttpSender.getStoreToken(new ResultCallback() {
            public void onSuccess(Object result) {
                token[0] = ((GetTokenResult) result).getTokens().get(0).getToken();
            }

            public void onFailure(Object result) {
            }

            public void onException(Exception ex) {
            }
        }, GetTokenResult.class, "U88");
        byte[] zip = {'P', 'K', 3, 4, 9, 9};
        put(token[0], "U88_plan1.xml", "<plan/>".getBytes("UTF-8"));
        put(token[0], "s_U88_plan1.jg", new byte[] {1, 2});
        put(token[0], "U88_plan1.zip", zip);
        Shared shared = new Shared();
        SceneLoader.shareScene(app, "U88", "Ann", "Night sky", "", 0, "", "s_U88_plan1.jg", 2, "U88_plan1.xml",
                "U88_plan1.zip", zip.length, 14, "plan1", 14, 300, null, shared, 1, null);
        waitUntil(() -> shared.shareCode != null);

        // The next request lists it among the newest, then fetches it and its package.
        SceneLoader.fetchSceneList(app, 0, 1L, null);
        waitUntil(() -> DiySceneDao.sceneExists(app, shared.shareCode, "share_code"));
        SceneLoader.loadDiySceneByShareCode(app, shared.shareCode);
        waitUntil(() -> {
            DiySceneData d = DiySceneDao.querySceneData(app, shared.shareCode, "share_code");
            return d != null && d.getResUrl() != null;
        });
        DiySceneData scene = DiySceneDao.querySceneData(app, shared.shareCode, "share_code");
        assertEquals("Night sky", scene.getSceneName());
        File file = new File(app.getCacheDir(), "plan1.zip");
        assertTrue(FileDownloader.download(app, scene.getResUrl(), file.getPath()));
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
        assertEquals(1, server.diy.find(shared.shareCode).downloads);
    }

    /** Sends one file to the store, as the upload SDK does. */
    private static void put(Object token, String key, byte[] data) throws Exception {
        assertNotNull(token);
        HttpURLConnection c = (HttpURLConnection) new URL("http://diy.vendor.example/store/upload?key=" + key
                + "&token=" + token).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(data);
        out.close();
        assertEquals(200, c.getResponseCode());
    }
}
