/* Stand-in for QQ Music's third-party interface (outside SDK): only the members the app calls. */
package com.tencent.qqmusic.third;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IQQMusicServiceForThird {
    void registerCallback(IQQMusicCallbackForThird callback) throws RemoteException;

    void unRegisterCallback(IQQMusicCallbackForThird callback) throws RemoteException;

    SongInfoForThird getPlaySong() throws RemoteException;

    /** 0 playing, 1 paused, 2 stopped, 3 nothing loaded. */
    int getPlayState() throws RemoteException;

    long getCurrTime() throws RemoteException;

    long getTotalLength() throws RemoteException;

    long getDuration() throws RemoteException;

    long getBufferLength() throws RemoteException;

    int getBufferPercent() throws RemoteException;

    int getPlayPos() throws RemoteException;

    SongInfoForThird[] getPlayList() throws RemoteException;

    String getListPoseSongAlbumPath(boolean big, int pos) throws RemoteException;

    Bitmap getPlaySongAlbumBitmap(boolean big, int width, int height, String path) throws RemoteException;

    String getPlaySongLyricPath() throws RemoteException;

    int getConnectionState() throws RemoteException;

    boolean isPlayingFromUI() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void stop() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    void seek(long position) throws RemoteException;

    abstract class Stub extends Binder implements IQQMusicServiceForThird {
        /** In one process the binder is the service itself. */
        public static IQQMusicServiceForThird asInterface(IBinder binder) {
            return binder instanceof IQQMusicServiceForThird ? (IQQMusicServiceForThird) binder : null;
        }
    }
}
