/*
 * Holds one scene download's URL, file name, scene id and expected size, plus the downloader that
 * created it; fields start empty or zero.
 */
package com.telmerex.flocker.settings.diydown;

public final class SceneDownloadTask {

    final SceneDownloader owner;

    String url;
    String fileName;

    int sceneId;
    long size;

    public SceneDownloadTask(SceneDownloader downloader) {
        owner = downloader;
        url = "";
        fileName = "";

        sceneId = 0;
        size = 0;
    }
}
