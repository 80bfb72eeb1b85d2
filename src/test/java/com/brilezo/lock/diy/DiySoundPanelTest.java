package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.prefs.LockSettings;
import com.telmerex.flocker.common.data.MediaDao;
import com.telmerex.flocker.settings.DiyLocalMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The sound panel picks a song in DiyLocalMusicActivity and selects it as the unlock sound. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DiySoundPanelTest.DeviceRingtones.class, DiySoundPanelTest.DeviceRingtone.class})
public class DiySoundPanelTest extends DiyEditorHarness {

    /** Stand-in for the device's ringtone player, which Robolectric cannot open: any picked file plays. */
    @Implements(RingtoneManager.class)
    public static class DeviceRingtones {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            Ringtone ringtone = Shadow.newInstanceOf(Ringtone.class);
            ((DeviceRingtone) Shadow.extract(ringtone)).title = uri.getLastPathSegment();
            return ringtone;
        }
    }

    /** Stand-in for a device ringtone: its title is the file's name. */
    @Implements(Ringtone.class)
    public static class DeviceRingtone {
        String title;

        @Implementation
        protected String getTitle(Context context) {
            return title;
        }
    }

    @Test
    public void songPickedInLocalMusicIsSelected() throws Exception {
        // The selected unlock's sound handle sits at its top right corner.
        DiyUnlockObject unlock = selectNumberLockUnlock();
        tap(unlock.resizeHandleX + unlock.handleWidth / 2, unlock.resizeHandleY + unlock.handleHeight / 2);
        frames(20);
        DiyMusicScene layer = ReflectionHelpers.getField(editor, "activeLayer");
        Rect icon = ReflectionHelpers.getField(layer, "hitRect");
        tap(icon.centerX(), icon.centerY());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DiyLocalMusicActivity.class.getName(), open.getComponent().getClassName());

        DiyLocalMusicActivity music = Robolectric.buildActivity(DiyLocalMusicActivity.class, open).setup().get();
        Intent pick = shadowOf(music).getNextStartedActivityForResult().intent;
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        FileOutputStream out = new FileOutputStream(song);
        out.write(new byte[64]);
        out.close();
        shadowOf(music).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        for (int i = 0; i < 500 && !(music.isFinishing() && MediaDao.hasPath(RuntimeEnvironment.getApplication(), song.getPath())); i++) {
            frames(1);
        }
        frames(5);
        assertTrue(music.isFinishing());
        assertTrue(MediaDao.hasPath(RuntimeEnvironment.getApplication(), song.getPath()));
        // A second pick that the user cancels leaves the song chosen.
        tap(icon.centerX(), icon.centerY());
        music = Robolectric.buildActivity(DiyLocalMusicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(music).receiveResult(shadowOf(music).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        frames(5);
        assertTrue(music.isFinishing());
        LockSettings settings = new LockSettings();
        assertEquals(song.getPath(), settings.getSceneText());
        settings.close();
    }
}
