package com.brilezo.lock.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telmerex.locker.api.dtd.GetSceneListResultV2;
import com.telmerex.locker.api.dtd.UpdateSceneResResult;
import com.telmerex.locker.api.dtd.scene.GetSceneDeatilResult;
import com.telmerex.locker.api.dtd.scene.SceneCommentListResult;
import com.telmerex.locker.api.dtd.scene.SceneCommentSaveResult;
import com.telmerex.locker.api.dtd.scene.SceneKeywordListResult;
import com.telmerex.locker.api.dtd.scene.SceneVoteListByUserIdResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The scene store's calls of the home screen, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SceneStoreServerTest {

    /** Keeps what HttpSender hands to its callback (it calls back on the calling thread). */
    static final class Capture implements ResultCallback {
        Object success;
        Object failure;
        Exception exception;

        @Override
        public void onSuccess(Object result) {
            success = result;
        }

        @Override
        public void onFailure(Object result) {
            failure = result;
        }

        @Override
        public void onException(Exception ex) {
            exception = ex;
        }
    }

    @Test
    public void tabsSearchAndDetailComeFromTheCatalogue() {
        StubServer.start();
        Capture all = new Capture();
        HttpSender.getAllKernelScenes(all, GetSceneListResultV2.class, 1, 3);
        GetSceneListResultV2 page = (GetSceneListResultV2) all.success;
        assertEquals(3, page.getSceneList().size());
        assertEquals(7, page.getTotalPage());

        Capture label = new Capture();
        HttpSender.getScenesByLabel(label, GetSceneListResultV2.class, 1, 1, 20);
        assertEquals(2, ((GetSceneListResultV2) label.success).getSceneList().size());

        Capture tags = new Capture();
        HttpSender.getSearchTags(tags, SceneKeywordListResult.class, 0);
        assertEquals(19, ((SceneKeywordListResult) tags.success).getKeywords().size());

        Capture detail = new Capture();
        HttpSender.getSceneDetail(detail, GetSceneDeatilResult.class, 1002);
        GetSceneDeatilResult d = (GetSceneDeatilResult) detail.success;
        assertEquals("Sea", d.getScene().getZhName());
        assertEquals("1001", d.getRecommendSceneCodes());

        Capture missing = new Capture();
        HttpSender.getSceneDetail(missing, GetSceneDeatilResult.class, 9);
        assertEquals(40103, ((GetSceneDeatilResult) missing.failure).getStatusCode());
    }

    @Test
    public void commentsAndVotesAreKeptAndGivenBack() {
        StubServer server = StubServer.start();
        Capture save = new Capture();
        HttpSender.submitSceneComment(save, SceneCommentSaveResult.class, 1003, "U7", "Ann", "Bright blocks");
        assertNotNull(save.success);
        Capture list = new Capture();
        HttpSender.getSceneComments(list, SceneCommentListResult.class, 1003, 1, 10);
        SceneCommentListResult comments = (SceneCommentListResult) list.success;
        assertEquals("Bright blocks", comments.getComments().get(0).getDetail());
        assertEquals("Ann", comments.getComments().get(0).getCommenter());

        HttpSender.voteScene(new Capture(), SceneCommentSaveResult.class, 1004, "U7", 1);
        Capture votes = new Capture();
        HttpSender.getUserVoteCount(votes, SceneVoteListByUserIdResult.class, "U7");
        assertTrue(((SceneVoteListByUserIdResult) votes.success).getSceneCodes().contains(1004));
        assertEquals(1, server.lock.scene(1004).voters.size());
        HttpSender.voteScene(new Capture(), SceneCommentSaveResult.class, 1004, "U7", 2);
        assertTrue(server.lock.scene(1004).voters.isEmpty());
    }

    @Test
    public void downloadIsOfferedAndCounted() {
        StubServer server = StubServer.start();
        String json = HttpSender.requestSceneResUpdate(1001, 0, 0, 0, 0, 14, 0);
        UpdateSceneResResult res = new Gson().fromJson(json, UpdateSceneResResult.class);
        assertTrue(res.isSuccess());
        assertEquals(1, res.getResList().size());
        HttpSender.reportSceneDownload(1001, 1);
        assertEquals(1, server.lock.scene(1001).reportedDownloads);
    }
}
