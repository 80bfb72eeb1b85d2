package com.telmerex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brilezo.lock.download.JpgZipParser;
import com.google.gson.Gson;
import com.telmerex.lib.net.HttpUtils;
import com.telmerex.locker.api.dtd.GetSceneListResultV2;
import com.telmerex.locker.api.dtd.UpdateSceneResResult;
import com.telmerex.locker.api.dtd.scene.GetSceneDeatilResult;
import com.telmerex.locker.api.dtd.scene.SceneCommentListResult;
import com.telmerex.locker.api.dtd.scene.SceneKeywordListResult;
import com.telmerex.locker.api.dtd.scene.SceneVoteListByUserIdResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

import server.StubServer;

/**
 * The scene store calls of the home screen (the paths and parameters HttpSender sends through
 * AppUtils.httpRequest), answered by the stand-in server and read into the app's result classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneStoreApiTest {

    static final String API = "http://lock.vendor.example/locker/api/";

    /** What HttpSender does with a path: a form POST through AppUtils, the answer read with Gson. */
    static <T> T call(String url, Class<T> type, String... kv) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        String body = AppUtils.httpRequest(RuntimeEnvironment.getApplication(), url, params, 5000, 5000).body;
        return new Gson().fromJson(body, type);
    }

    @Test
    public void tabsSearchAndDetailComeFromTheCatalogue() {
        StubServer.start();
        GetSceneListResultV2 page = call(API + "v2/scene/list", GetSceneListResultV2.class,
                "vendorCode", "15", "kernelCode", "14", "pageNum", "1", "pageSize", "3");
        assertEquals(3, page.getSceneList().size());
        assertEquals(2, page.getTotalPage());
        GetSceneListResultV2 label = call(API + "v2/scene/by_label", GetSceneListResultV2.class,
                "labelCode", "1", "pageNum", "1", "pageSize", "20");
        assertEquals(2, label.getSceneList().size());

        SceneKeywordListResult tags = call(API + "v2/sceneKeyword/list", SceneKeywordListResult.class,
                "vendorCode", "15", "sinceVersion", "0");
        assertEquals(4, tags.getKeywords().size());

        GetSceneDeatilResult detail = call(API + "v2/scene/show", GetSceneDeatilResult.class, "sceneCode", "1002");
        assertEquals("Sea", detail.getScene().getZhName());
        assertEquals("1001", detail.getRecommendSceneCodes());
        GetSceneDeatilResult missing = call(API + "v2/scene/show", GetSceneDeatilResult.class, "sceneCode", "9");
        assertEquals(40103, missing.getStatusCode());
    }

    @Test
    public void commentsAndVotesAreKeptAndGivenBack() {
        StubServer server = StubServer.start();
        call(API + "v2/sceneComment/save", GetSceneDeatilResult.class, "sceneCode", "1003", "userId", "U7",
                "commenter", "Ann", "commentDetail", "Bright blocks");
        SceneCommentListResult comments = call(API + "v2/sceneComment/listBySceneCode",
                SceneCommentListResult.class, "sceneCode", "1003", "pageNum", "1", "pageSize", "10");
        assertEquals("Bright blocks", comments.getComments().get(0).getDetail());
        assertEquals("Ann", comments.getComments().get(0).getCommenter());

        call(API + "v2/sceneVote/operate", GetSceneDeatilResult.class, "sceneCode", "1004", "userId", "U7", "vote", "1");
        SceneVoteListByUserIdResult votes = call(API + "v2/sceneVote/listByUserId",
                SceneVoteListByUserIdResult.class, "userId", "U7");
        assertTrue(votes.getSceneCodes().contains(1004));
        assertTrue(server.lock.scene(1004).voters.contains("U7"));
    }

    /** The package offered by update_res, fetched jpg-wrapped as the host-list downloader asks, unpacks. */
    @Test
    public void scenePackageDownloadsUnpacksAndIsCounted() throws Exception {
        StubServer server = StubServer.start();
        int before = server.lock.scene(1001).downloads;
        UpdateSceneResResult res = call(API + "scene/update_res", UpdateSceneResResult.class, "code", "1001",
                "kernelCode", "14");
        String url = res.getResList().get(0).getResUrl();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File jpg = new File(dir, "1001.zip.jpg");
        assertTrue(HttpUtils.download(RuntimeEnvironment.getApplication(), url + ".jpg", jpg.getPath(), 5000, 5000));

        File zip = JpgZipParser.jpgToZip2(jpg, "zip");
        ZipFile z = new ZipFile(zip);
        Properties ini = new Properties();
        ini.load(z.getInputStream(z.getEntry("scene.ini")));
        assertEquals("1001", ini.getProperty("sceneId"));
        assertTrue(z.getEntry("SCRIPT/root.bin") != null && z.getEntry("IMAGE/wallpaper.png") != null);
        z.close();
        assertEquals(before + 1, server.lock.scene(1001).downloads);
    }
}
