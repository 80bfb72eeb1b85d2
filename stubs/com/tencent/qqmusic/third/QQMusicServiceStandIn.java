/*
 * Stand-in for QQ Music's player service (outside app, bound with the interface's name as its
 * action): it holds a play list, plays, pauses and skips through it, and tells the registered
 * callbacks when the song changes.
 */
package com.tencent.qqmusic.third;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class QQMusicServiceStandIn extends Service {
    private final Player player = new Player(new SongInfoForThird[] {
            new SongInfoForThird("Song A", "Singer A"),
            new SongInfoForThird("Song B", "Singer B"),
            new SongInfoForThird("Song C", "Singer C") });

    @Override
    public IBinder onBind(Intent intent) {
        return player;
    }

    /** The binder: one player over a fixed list of songs, each 180 s long. */
    public static class Player extends IQQMusicServiceForThird.Stub {
        static final long LENGTH = 180000L;
        private final SongInfoForThird[] songs;
        private final List<IQQMusicCallbackForThird> callbacks = new ArrayList<IQQMusicCallbackForThird>();
        private int pos;
        private int state = 2;
        private long time;

        Player(SongInfoForThird[] songs) {
            this.songs = songs;
        }

        public void registerCallback(IQQMusicCallbackForThird callback) {
            if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
        }

        public void unRegisterCallback(IQQMusicCallbackForThird callback) {
            callbacks.remove(callback);
        }

        public SongInfoForThird getPlaySong() {
            return songs.length == 0 ? null : songs[pos];
        }

        public int getPlayState() {
            return songs.length == 0 ? 3 : state;
        }

        public long getCurrTime() {
            return time;
        }

        public long getTotalLength() {
            return LENGTH;
        }

        public long getDuration() {
            return LENGTH;
        }

        public long getBufferLength() {
            return LENGTH;
        }

        public int getBufferPercent() {
            return 100;
        }

        public int getPlayPos() {
            return pos;
        }

        public SongInfoForThird[] getPlayList() {
            return songs;
        }

        public String getListPoseSongAlbumPath(boolean big, int pos) {
            return null;
        }

        public Bitmap getPlaySongAlbumBitmap(boolean big, int width, int height, String path) {
            return null;
        }

        public String getPlaySongLyricPath() {
            return null;
        }

        /** 2: the player is connected (the widget's buttons work only then). */
        public int getConnectionState() {
            return 2;
        }

        public boolean isPlayingFromUI() {
            return state == 0;
        }

        public void play() throws RemoteException {
            if (songs.length == 0) return;
            time = 0;
            state = 0;
            songChanged();
        }

        public void pause() {
            if (state == 0) state = 1;
        }

        public void resume() {
            if (state == 1) state = 0;
        }

        public void stop() {
            state = 2;
            time = 0;
        }

        public void next() throws RemoteException {
            skip(1);
        }

        public void prev() throws RemoteException {
            skip(-1);
        }

        public void seek(long position) {
            time = Math.max(0, Math.min(LENGTH, position));
        }

        private void skip(int step) throws RemoteException {
            if (songs.length == 0) return;
            pos = (pos + step + songs.length) % songs.length;
            time = 0;
            songChanged();
        }

        private void songChanged() throws RemoteException {
            for (IQQMusicCallbackForThird c : new ArrayList<IQQMusicCallbackForThird>(callbacks)) {
                c.onPlaySongChanged();
            }
        }
    }
}
