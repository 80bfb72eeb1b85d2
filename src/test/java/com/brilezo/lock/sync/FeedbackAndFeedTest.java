package com.brilezo.lock.sync;

import static com.brilezo.lock.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.task.TaskManager;
import com.telmerex.feed.dtd.result.ArticleListResult;
import com.telmerex.flocker.common.data.FeedbackDao;
import com.telmerex.flocker.common.data.FeedbackRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** Feedback and the article feed, sent the way the app's screens send them, reach the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndFeedTest {

    /**
     * Feedback is kept by the server with its user; the list of one's feedback shows it waiting,
     * and the daily reply check brings the answer back and tells the user.
     */
    @Test
    public void feedbackIsKeptAndTheDailyCheckBringsItsReply() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AccountPrefs account = new AccountPrefs(app);
        account.setUserId("U77");
        account.flush();
        GlobalParam.mainPool = new DaemonPool(2, 64);
        TaskManager.getInstance().cancelAll();

        int before = server.lock.feedbacks.size();
        FeedbackManager.getInstance().sendFeedback("Clock is late", "a@b.example");
        waitUntil(() -> server.lock.feedbacks.size() > before);
        Map<String, Object> kept = server.lock.feedbacks.get(before);
        assertEquals("U77", kept.get("userId"));
        assertEquals("Clock is late", kept.get("content"));
        assertEquals("a@b.example", kept.get("contact"));

        List<FeedbackRecord> shown = new ArrayList<FeedbackRecord>();
        ReplySync.getInstance().requestFeedback(shown::addAll);
        waitUntil(() -> !shown.isEmpty());
        long id = (Long) kept.get("id");
        assertEquals("Clock is late", shown.get(0).getFeedbackContent());
        assertTrue(FeedbackDao.queryReplied(app).stream().anyMatch(r -> r.getMsgId() == id));

        // Once sent, the daily reply check is (re)armed.
        waitUntil(() -> TaskManager.getInstance().findTask("HasReply") != null);
        server.lock.replyFeedback(id, "Fixed in 3.0");
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        TaskManager.getInstance().runDueTasks();
        waitUntil(() -> "Fixed in 3.0".equals(FeedbackDao.queryById(app, id).getReplyContent()));
        // The user is told at once by day, or in the morning (a task of its own) by night.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                || TaskManager.getInstance().findTask("HasReplyNotify") != null);
        ShadowSystemClock.advanceBy(Duration.ofHours(10));
        TaskManager.getInstance().runDueTasks();
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** The feed's banner and articles come for the user and the screen's width. */
    @Test
    public void feedArticlesReachTheWaterfall() throws Exception {
        StubServer server = StubServer.start();
        List<ArticleListResult> loaded = new ArrayList<ArticleListResult>();
        SceneLoader.fetchSceneWithOption(RuntimeEnvironment.getApplication(), "U77", loaded::add, null);
        waitUntil(() -> !loaded.isEmpty());
        assertEquals(4, loaded.get(0).getArticles().size());
        // The banner is a full-width card of its own (mode 1); the columns' cards are not.
        assertEquals(1, loaded.get(0).getBanner().getMode());
        assertTrue(loaded.get(0).getArticles().values().stream().noneMatch(a -> a.getMode() == 1));
        assertEquals("U77", server.last("feed.vendor.example", "/feed/api/article/list").param("userId"));
    }
}
