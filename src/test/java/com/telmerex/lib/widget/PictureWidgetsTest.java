package com.telmerex.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The picture placed by the user is saved as shown; the banner switcher moves on by itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureWidgetsTest {

    @Test
    public void mirroredPictureIsSavedMirrored() {
        PictureView view = new PictureView(RuntimeEnvironment.getApplication());
        view.setScreenSize(2, 1, 0);
        Bitmap picture = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.RED);
        picture.setPixel(1, 0, Color.BLUE);
        view.setImage(picture);
        view.toggleMirror();
        Bitmap saved = view.getImage();
        assertTrue(view.isMirrored());
        assertEquals(Color.BLUE, saved.getPixel(0, 0));
        assertEquals(Color.RED, saved.getPixel(1, 0));
    }

    @Test
    public void switcherShowsNextBannerAfterInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getCacheDir(), "banner" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            uris.add(Uri.fromFile(file));
        }
        MyImageSwitcher switcher = new MyImageSwitcher(app);
        final List<Integer> shown = new ArrayList<Integer>();
        switcher.setOnSwitchListener(new OnSwitchListener() {
            @Override
            public void onSwitched(int position) {
                shown.add(position);
            }
        });
        switcher.setImages(uris, 1);
        assertNotNull(((ImageView) switcher.getCurrentView()).getDrawable());
        switcher.startSwitching();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, switcher.getCurrentIndex());
        assertEquals(Arrays.asList(1, 0), shown);
    }
}
