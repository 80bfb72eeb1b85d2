package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;

import com.brilezo.lock.prefs.AccountPrefs;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.adapter.SceneViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;


import server.LockApi;
import server.StubServer;

/** A scene's comments load, a new comment is posted, and a vote is counted. */
@RunWith(RobolectricTestRunner.class)
public class SceneCommentTest {

    @Test
    public void commentsLoadACommentIsPostedAndAVoteCounted() throws Exception {
        // Storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = StubServer.start();
        // A signed-in user named Ann.
        FlockerPreferences.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putString("key_pref_user_name", "Ann").commit();
        AccountPrefs account = new AccountPrefs(RuntimeEnvironment.getApplication());
        account.setUserId("U9");
        account.flush();
        // The comment screen binds CoreService: Robolectric hands it the service's own binder.
        Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE")
                .setClassName("com.brilezo.lock", CoreService.class.getName());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(CoreService.class, bind).create().get().onBind(bind));
        // The home screen brings the server's scenes into the provider.
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        ScenesTabsTest.rows(home, 2);
        LockApi.Scene meadow = server.lock.scenes.get(0);
        Intent intent = ScenesTabsTest.tap(home, 2, 0, 3);
        SceneDetailActivity detail = Robolectric.buildActivity(SceneDetailActivity.class, intent).setup().get();
        ScenesTabsTest.idleUntil(() -> {
            OnlineSceneDetailFragment f = (OnlineSceneDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("detail");
            return f != null && f.selectedView != null && f.selectedView.getTag() != null;
        });
        OnlineSceneDetailFragment fragment = (OnlineSceneDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("detail");
        SceneViewHolder holder = (SceneViewHolder) fragment.selectedView.getTag();
        assertEquals(1001, holder.sceneId);

        holder.voteView.performClick();
        ScenesTabsTest.idleUntil(() -> !meadow.voters.isEmpty());
        ScenesTabsTest.idle();
        assertEquals("1", holder.voteView.getText().toString());
        assertEquals("[U9]", meadow.voters.toString());
        // A second tap takes the vote back.
        holder.voteView.performClick();
        ScenesTabsTest.idleUntil(() -> meadow.voters.isEmpty());
        ScenesTabsTest.idle();
        assertEquals("0", holder.voteView.getText().toString());
        assertEquals("[]", meadow.voters.toString());

        holder.commentButton.performClick();
        Intent open = Shadows.shadowOf(detail).getNextStartedActivity();
        SceneCommentActivity comments = Robolectric.buildActivity(SceneCommentActivity.class, open).setup().get();
        ScenesTabsTest.idleUntil(() -> server.received(null, "/locker/api/v2/sceneComment/listBySceneCode").size() == 1);
        ScenesTabsTest.idle();
        assertEquals(0, comments.comments.size());
        ((EditText) comments.findViewById(R.id.comment_edit)).setText("Green and calm");
        comments.findViewById(R.id.send_button).performClick();
        ScenesTabsTest.idleUntil(() -> !meadow.comments.isEmpty());
        assertEquals("Green and calm", meadow.comments.get(0).get("detail"));
        assertEquals("Ann", meadow.comments.get(0).get("commenter"));
        // The screen shows the posted comment on top once the server's answer is in.
        ScenesTabsTest.idleUntil(() -> comments.comments.size() == 1);
        assertEquals("Green and calm", comments.comments.get(0).get("content"));

        // A second visit loads the comment from the server.
        SceneCommentActivity again = Robolectric.buildActivity(SceneCommentActivity.class, open).setup().get();
        ScenesTabsTest.idleUntil(() -> again.comments.size() == 1);
        assertEquals(1, again.comments.size());
        assertEquals("Green and calm", again.comments.get(0).get("content"));
        assertTrue(again.adapter.getCount() > 0);
        assertEquals(2, server.received(null, "/locker/api/v2/sceneComment/listBySceneCode").size());
    }

    @Test
    public void withNoNetworkTheCommentsAreNotAskedFor() throws Exception {
        StubServer server = StubServer.start();
        int before = server.received(null, "/locker/api/v2/sceneComment/listBySceneCode").size();
        ShareDialogTest.bindCoreService();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // What a scene's comment button hands on.
        Robolectric.buildActivity(SceneCommentActivity.class, new Intent().putExtra("sceneId", 1001)).setup();
        ScenesTabsTest.idle();
        assertEquals(before, server.received(null, "/locker/api/v2/sceneComment/listBySceneCode").size());
    }
}
