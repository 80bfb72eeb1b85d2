package com.brilezo.lock.object.functional;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.QQMusicBean;
import com.brilezo.lock.object.element.DecorationElement;

import javax.microedition.khronos.opengles.GL10;

/**
 * The music player of the yunOs build, which the lock scene adds when its music function is tapped
 * (LockSceneMode.onEvent 100). Its bin is read as QQMusicFunction's: the sprite shows the
 * open-music action while music plays and the close-music action otherwise, and a tap plays or
 * pauses the device's music player through the media play/pause key.
 */
@SuppressLint("WrongCall")
public final class MusicPlayerFunction extends DecorationElement {
    private int openMusicAction;
    private int closeMusicAction;

    public MusicPlayerFunction(String binName) {
        super(binName);
    }

    private static AudioManager audioManager() {
        return (AudioManager) FLockerApp.appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onLoad(GL10 gl) {
        super.onLoad(gl);
        QQMusicBean bean = loadBin(QQMusicBean.class);
        if (bean != null) {
            loadBeanState(bean);
            loadFromBean(bean);
            openMusicAction = bean.getOpenMusicAction();
            closeMusicAction = bean.getCloseMusicAction();
        }
    }

    @Override
    public void onDraw(GL10 gl, GlCanvas canvas) {
        if (sprite != null) {
            canvas.drawTextureScaled(gl, sprite, getLeft(), getTop(), getDensity(), getDensity());
        }
        if (spriteNode != null) {
            int action = audioManager().isMusicActive() ? openMusicAction : closeMusicAction;
            if (spriteNode.getAction() != action) {
                spriteNode.setAction(action);
            }
            spriteNode.setAlpha(isReady() ? getAlpha() : 1.0f);
            spriteNode.drawAt(gl, canvas, getOffsetX(), getOffsetY());
            spriteNode.update();
        }
    }

    @Override
    public boolean onTouch(TouchTracker tracker) {
        boolean onTouch = super.onTouch(tracker);
        if (!isReady() && onTouch && tracker.isDisabled() && !tracker.isDragging()) {
            long now = SystemClock.uptimeMillis();
            AudioManager audio = audioManager();
            audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
            audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
        }
        return onTouch;
    }
}
