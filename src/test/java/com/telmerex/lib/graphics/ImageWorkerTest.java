package com.telmerex.lib.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.brilezo.lock.R;

import java.io.File;

import server.StubServer;

/** HttpImageFetcher loads an image from the server into a view, keeping a copy in the target file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWorkerTest {

    @Test
    public void urlImageReachesViewCacheAndFile() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        DisplayConfig config = new DisplayConfig(app, "test");
        config.setUp();
        DisplayOptions cache = new DisplayOptions(config);
        HttpImageFetcher fetcher = new HttpImageFetcher(app, 0, 0);
        fetcher.setDisplayOptions(cache);
        ImageView view = new ImageView(app);
        File target = new File(app.getFilesDir(), "banner/1.png");
        String url = "http://res.example/locker/banner/1.png";

        fetcher.loadImage(url, view, target.getPath());
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(shown);
        assertEquals(320, shown.getWidth());
        assertEquals(100, shown.getHeight());
        assertTrue(target.exists());
        assertEquals(1, server.received("res.example", "/locker/banner/1.png").size());
        assertNotNull(cache.get(url));

        // A cache of a later run, not used yet, empties the disk too.
        new DisplayOptions(config).clearCache();
        String[] left = DisplayOptions.getCacheDir(app, "test").list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void assetImageIsSampledToTheRequestedSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DisplayConfig config = new DisplayConfig(app, "test");
        config.setUp();
        HttpImageFetcher fetcher = new HttpImageFetcher(app, 120, 200);
        fetcher.setDisplayOptions(new DisplayOptions(config));
        ImageView view = new ImageView(app);

        // The 480 x 800 wallpaper of the built-in scene, asked for at a quarter of its sides.
        fetcher.loadImage("asset:Scene/IMAGE/wallpaper.png", view);
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void viewsOfPendingLoadsStillDrawAfterTheLoadingImageChanges() {
        Context app = RuntimeEnvironment.getApplication();
        for (HttpImageFetcher fetcher : new HttpImageFetcher[] {new HttpImageFetcher(app, 0, 0),
                new HttpImageFetcher(app, 120, 200)}) {
            fetcher.setDisplayOptions(new DisplayOptions(new DisplayConfig(app, "test")));
            fetcher.setImageSize(R.drawable.app_preview);
            fetcher.setPauseWork(true);
            ImageView view = new ImageView(app);
            fetcher.loadImage("http://res.example/locker/banner/1.png", view);
            fetcher.setImageSize(R.drawable.ic_fllocker_bg_default);

            view.layout(0, 0, 100, 100);
            view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            fetcher.setExitTasksEarly(true);
        }
    }
}
