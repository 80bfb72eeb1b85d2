/* Stand-in for QQ Music's third-party interface (outside SDK): the callback a client registers with the service. */
package com.tencent.qqmusic.third;

import android.os.Binder;
import android.os.RemoteException;

public interface IQQMusicCallbackForThird {
    void onPlayListChanged() throws RemoteException;

    void onPlayListUpdate() throws RemoteException;

    void onPlaySongChanged() throws RemoteException;

    void onServiceDestory() throws RemoteException;

    abstract class Stub extends Binder implements IQQMusicCallbackForThird {
    }
}
