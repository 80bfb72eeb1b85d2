/* Stand-in for QQ Music's third-party interface (outside SDK): the song record the service hands out. */
package com.tencent.qqmusic.third;

public class SongInfoForThird {
    public String mSongName;
    public String mSingerName;

    public SongInfoForThird(String songName, String singerName) {
        mSongName = songName;
        mSingerName = singerName;
    }
}
