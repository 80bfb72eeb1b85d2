package com.telmerex.flocker.settings.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.StatusesAPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sharing to Sina Weibo: signing in stores the token, then the post goes out with link and mention.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareSinaTest {

    static final class Recorder implements ShareListener {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onShareSuccess() {
            events.add("shared");
        }

        @Override
        public void onShareError(String message) {
            events.add("error:" + message);
        }

        @Override
        public void onAuthorized() {
            events.add("authorized");
        }

        @Override
        public void onAuthError(String message) {
            events.add("autherror:" + message);
        }
    }

    @Test
    public void signInThenShareSceneLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        ShareSina sina = new ShareSina(activity);
        sina.setListener(recorder);
        sina.setContent("Night", "My scene ", "http://diy.vendor.example/share/page/S1001", null, 0L, 0, 1);
        Weibo.signInName = "alice";
        assertFalse(sina.isAvailable());

        // Not signed in: share() only signs in; the share is made again by the user.
        sina.share();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sina.isAvailable());
        assertEquals("[authorized]", recorder.events.toString());
        int before = StatusesAPI.POSTED.size();

        sina.share();
        String mention = " @" + activity.getString(com.telmerex.flocker.R.string.app_name);
        assertEquals(before + 1, StatusesAPI.POSTED.size());
        assertArrayEquals(new String[] {"My scene http://diy.vendor.example/share/page/S1001" + mention, null},
                StatusesAPI.POSTED.get(before));
        assertEquals("[authorized, shared]", recorder.events.toString());
    }
}
