package com.brilezo.lock.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

/** The app's piece downloader fetches a scene package from the stand-in server in ranged pieces. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScenePackageDownloadTest {

    /** Stops the task after each piece, as the multi-piece manager does when it has no next piece. */
    static final class OnePiece implements DownloadListener {
        boolean done;
        boolean notFound;

        @Override
        public void onPieceProgress(int size, int pieceIndex) {
        }

        @Override
        public void onPieceDone(int pieceIndex, DownloadTask task, boolean done, boolean fileNotFound) {
            this.done = done;
            this.notFound = fileNotFound;
            task.stop();
        }

        @Override
        public void onPieceFailed(DownloadTask task, int pieceIndex, boolean ipError) {
            task.stop();
        }

        @Override
        public void onStopped() {
        }
    }

    static OnePiece fetch(String url, File file, int start, int end, int index) {
        PieceInfo piece = new PieceInfo();
        piece.start = start;
        piece.end = end;
        piece.pieceIndex = index;
        DownloadTask task = new DownloadTask(url, piece, file, new DefaultHttpClient());
        OnePiece listener = new OnePiece();
        task.setListener(listener);
        task.handle(null);
        return listener;
    }

    @Test
    public void packageArrivesInTwoPiecesAndCountsOnce() throws Exception {
        StubServer server = StubServer.start();
        byte[] pkg = server.lock.scene(1003).pkg();
        int before = server.lock.scene(1003).downloads;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Down/1003.zip");
        int half = pkg.length / 2;
        assertTrue(fetch("http://res.example/locker/scene/1003.zip", file, 0, half - 1, 0).done);
        assertTrue(fetch("http://res.example/locker/scene/1003.zip", file, half, pkg.length - 1, 1).done);

        assertArrayEquals(pkg, Files.readAllBytes(file.toPath()));
        assertEquals("bytes=" + half + "-" + (pkg.length - 1),
                server.last("res.example", "/locker/scene/1003.zip").headers.get("range"));
        assertEquals(before + 1, server.lock.scene(1003).downloads);
    }

    @Test
    public void unknownPackageIsReportedAsNotFound() {
        StubServer.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Down/9.zip");
        OnePiece result = fetch("http://res.example/locker/scene/9.zip", file, 0, 99, 0);
        assertFalse(result.done);
        assertTrue(result.notFound);
    }
}
