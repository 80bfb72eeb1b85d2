package com.brilezo.lock.object.functional.waterfallsflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.brilezo.lock.R;
import com.brilezo.lock.object.functional.MessageRemindTest;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

/**
 * The lock screen's article feed: pulled up, it lists the feed server's banner and articles in two
 * columns; a tap on a card opens its article in ArticleDetailActivity, which loads it and sends a
 * like.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

    private static void touch(View view, int action, float x, float y, long down) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Taps the card and returns the article screen that it starts. */
    private static Intent tap(Application app, View view, WaterfallsFlowController list, WaterfallsFlowItem card)
            throws InterruptedException {
        float scrollY = ReflectionHelpers.getField(list, "scrollY");
        RectF rect = card.touchRect;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY() + scrollY, down);
        touch(view, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY() + scrollY, down);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        Intent opened = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null
                    && ArticleDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened = next;
            }
        }
        assertNotNull(opened);
        return opened;
    }

    /** The text of the script's JavaScript string literal that follows marker, read as the page reads it. */
    private static String jsString(String script, String marker) {
        Matcher m = Pattern.compile(Pattern.quote(marker) + "\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(script);
        assertTrue(script, m.find());
        String s = m.group(1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && s.charAt(i + 1) == 'u') {
                c = (char) Integer.parseInt(s.substring(i + 2, i + 6), 16);
                i += 5;
            } else if (c == '\\') {
                c = s.charAt(++i);
            }
            text.append(c);
        }
        return text.toString();
    }

    @Test
    public void feedListsArticlesAndATapOpensTheArticle() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AccountPrefs account = new AccountPrefs(app);
        account.setUserId("u1");
        account.flush();
        LockSceneMode scene = MessageRemindTest.showLockScreen(app);
        WaterfallsFlow flow = (WaterfallsFlow) scene.findElementByType(103);
        RectF trigger = ReflectionHelpers.getField(flow, "triggerRect");
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        // Pulled up from its button past a third of the screen, the feed opens and asks the server.
        long down = SystemClock.uptimeMillis();
        float y = trigger.centerY();
        touch(view, MotionEvent.ACTION_DOWN, trigger.centerX(), y, down);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            y -= 20;
            touch(view, MotionEvent.ACTION_MOVE, trigger.centerX(), y, down);
        }
        touch(view, MotionEvent.ACTION_UP, trigger.centerX(), y, down);
        WaterfallsFlowController list = null;
        for (int i = 0; i < 500 && (list == null || list.items.size() < 5); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            list = ReflectionHelpers.getField(flow, "fallbackComponent");
        }
        assertEquals("u1", server.received("feed.vendor.example", "/feed/api/article/list").get(0).param("userId"));
        assertTrue(server.received("feed.vendor.example", "/feed/api/article/list").get(0).secure);
        // The banner and the server's four articles.
        assertEquals(5, list.items.size());
        // The feed slides into place frame by frame; until it stands open (its scroll state, 2)
        // it takes every touch itself, and a tap on a card opens nothing.
        for (int i = 0; i < 500 && (Byte) ReflectionHelpers.getField(flow, "state") != 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // The banner spans the width; a tap on a card of each column opens that card's article.
        assertEquals(2, list.items.get(0).alignment);
        Intent opened = null;
        long left = 0;
        for (byte column = 0; column < 2; column++) {
            WaterfallsFlowItem card = null;
            for (WaterfallsFlowItem each : list.items) {
                card = card == null && each.alignment == column ? each : card;
            }
            opened = tap(app, view, list, card);
            assertEquals(card.articleId, opened.getLongExtra("id", 0));
            left = column == 0 ? card.articleId : left;
        }
        long id = opened.getLongExtra("id", 0);
        assertTrue(id != left);

        // The article offers an app whose name holds quotes.
        server.other.articles.get(id).put("touchAction", 2);
        server.other.articles.get(id).put("actionParams", "{\"appName\":\"Notes \\\"Pro\\\"\",\"package\":"
                + "\"com.example.notes\",\"appUrl\":\"http://feed.example/notes.apk\"}");
        // The article is loaded from the server; the like button sends the like.
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, opened).setup().get();
        for (int i = 0; i < 500 && detail.htmlContent == null; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(server.other.articles.get(id).get("title"), detail.article.getTitle());
        assertTrue(detail.htmlContent.contains((String) server.other.articles.get(id).get("words")));
        ArticleDetailFragment fragment = (ArticleDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
        // Once the page has loaded (the WebView's own call, which Robolectric's WebView does not
        // make), the action button offers the app by its whole name.
        WebView web = fragment.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        assertEquals("Download Notes \"Pro\"", jsString(shadowOf(web).getLastLoadedUrl(), "innerText="));
        fragment.actionBar.findViewById(2).performClick();
        // The stand-in notes the request before it counts the like.
        for (int i = 0; i < 500 && (server.received("feed.example", "/feed/api/article/like").isEmpty()
                || !Integer.valueOf(1).equals(server.other.articles.get(id).get("likes"))); i++) {
            Thread.sleep(30);
        }
        assertEquals(String.valueOf(id), server.received("feed.example", "/feed/api/article/like").get(0).param("articleId"));
        assertEquals(1, server.other.articles.get(id).get("likes"));
    }
}
