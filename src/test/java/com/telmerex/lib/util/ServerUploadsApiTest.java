package com.telmerex.lib.util;

import static com.telmerex.lib.util.SceneStoreApiTest.API;
import static com.telmerex.lib.util.SceneStoreApiTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telmerex.diyshare.api.dtd.version.UpdateVersionResult;
import com.telmerex.feed.dtd.result.ArticleLikeResult;
import com.telmerex.feed.dtd.result.ArticleListResult;
import com.telmerex.locker.api.dtd.GetSysReplyResult;
import com.telmerex.locker.api.dtd.SendFeedbackResult;
import com.telmerex.locker.api.dtd.app.AppPositionResult;
import com.telmerex.locker.api.dtd.message.GetMessagesResult;
import com.telmerex.module.weather.dtd.v2json.WeatherPrediction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import server.StubServer;

/**
 * Feedback, messages, the version check, recommended apps, weather and the feed reach the stand-in
 * server on the paths HttpSender uses; what they send is kept and comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerUploadsApiTest {

    @Test
    public void feedbackIsKeptAndItsReplyComesBack() {
        StubServer server = StubServer.start();
        SendFeedbackResult sent = call(API + "feedback/send", SendFeedbackResult.class, "userId", "U505", "title",
                "Title", "content", "Clock is late", "contact", "a@b.example", "verNum", "206", "verType", "1");
        assertTrue(sent.isSuccess());
        Map<String, Object> kept = server.lock.feedbacks.get(server.lock.feedbacks.size() - 1);
        assertEquals("Clock is late", kept.get("content"));
        GetSysReplyResult waiting = call(API + "feedback/get_reply", GetSysReplyResult.class, "userId", "U505",
                "startId", "0");
        assertEquals(1, waiting.getFeedbackDataList().size());
        assertNull(waiting.getFeedbackDataList().get(0).getReplyContent());

        server.lock.replyFeedback((Long) kept.get("id"), "Fixed in 3.0");
        GetSysReplyResult replies = call(API + "feedback/get_reply", GetSysReplyResult.class, "userId", "U505",
                "startId", "0");
        assertEquals("Fixed in 3.0", replies.getFeedbackDataList().get(0).getReplyContent());
        assertEquals(0, call(API + "feedback/get_reply", GetSysReplyResult.class, "userId", "U506", "startId", "0")
                .getFeedbackDataList().size());
    }

    @Test
    public void messagesVersionAndAppsComeFromWhatTheServerKeeps() {
        StubServer server = StubServer.start();
        long since = (Long) server.lock.messages.get(server.lock.messages.size() - 1).get("id");
        server.lock.addMessage("Hello", "Two new scenes");
        GetMessagesResult messages = call(API + "v2/message/get_new", GetMessagesResult.class,
                "sinceId", String.valueOf(since));
        assertEquals(1, messages.getMessageList().size());
        assertEquals("Hello", messages.getMessageList().get(0).getTitle());

        UpdateVersionResult older = call(API + "client/update", UpdateVersionResult.class, "num", "0", "type", "206");
        assertTrue(older.isNeedUpdate());
        assertEquals("3.0", older.getVersionName());
        UpdateVersionResult newest = call(API + "client/update", UpdateVersionResult.class, "num", "0", "type", "300");
        assertFalse(newest.isNeedUpdate());

        AppPositionResult apps = call(API + "app/position/list", AppPositionResult.class, "productCode", "1",
                "vendorCode", "15");
        assertEquals("com.example.notes", apps.getAppPositionList().get(0).getPackageName());
    }

    @Test
    public void weatherAndFeedAnswerAndLikesAreCounted() {
        StubServer server = StubServer.start();
        WeatherPrediction forecast = call("http://weather.vendor.example/weather/v2/weatherprediction",
                WeatherPrediction.class, "woeId", "2151330");
        assertTrue(forecast.isSuccess());
        assertEquals("Beijing", forecast.getCity());
        assertEquals(12, forecast.getTemp().length);

        ArticleListResult feed = call("http://feed.vendor.example/feed/api/article/list", ArticleListResult.class,
                "userId", "U505", "resolution", "480");
        assertEquals(4, feed.getArticles().size());
        long id = feed.getArticles().get("L0").getId();
        int likes = feed.getArticles().get("L0").getLikes();
        ArticleLikeResult like = call("http://feed.example/feed/api/article/like", ArticleLikeResult.class,
                "userId", "U505", "articleId", String.valueOf(id));
        assertTrue(like.isSuccess());
        assertEquals(likes + 1, server.other.articles.get(id).get("likes"));
    }
}
