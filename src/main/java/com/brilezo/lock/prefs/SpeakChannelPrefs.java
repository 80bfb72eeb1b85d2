package com.brilezo.lock.prefs;

import android.content.Context;

/** Voice channel chosen for each scene, and the channel in use. */
public class SpeakChannelPrefs extends BasePrefs {
    public SpeakChannelPrefs(Context context) {
        super(context, "speak_channel");
    }

    public void setChannelCode(int sceneId, int channelCode) {
        put("channel_" + sceneId, channelCode);
    }

    /** Makes the scene's channel the one in use. */
    public void applyChannel(int sceneId) {
        editor().putInt("current_scene", sceneId)
                .putInt("current_channel", getInt("channel_" + sceneId, 0));
        flush();
    }

}
