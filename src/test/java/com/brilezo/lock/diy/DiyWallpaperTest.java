package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.brilezo.lock.R;
import com.telmerex.flocker.settings.PictureScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The wallpaper panel's "+" tile opens PictureScreenActivity; the picture chosen and set there
 * comes back to the panel's strip.
 */
@RunWith(RobolectricTestRunner.class)
// The picture is read with BitmapFactory.decodeFile, which the native graphics mode cannot run on
// this JVM (no access to FileDescriptor.fd).
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DiyWallpaperTest extends DiyEditorHarness {

    @Test
    public void pictureChosenInPictureScreenIsAdded() throws Exception {
        DiyWallpaperPage page = (DiyWallpaperPage) tapItem(0);
        int before = page.thumbnailCount;
        float thumbHeight = ReflectionHelpers.getField(page, "thumbHeight");
        float barHeight = ReflectionHelpers.getField(page, "barHeight");
        tap(page.thumbWidth / 2, page.margin - barHeight - thumbHeight / 2);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureScreenActivity.class.getName(), open.getComponent().getClassName());

        PictureScreenActivity screen = Robolectric.buildActivity(PictureScreenActivity.class, open).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        for (int i = 0; i < 500 && ReflectionHelpers.getField(screen, "loadTask") != null
                && ((com.telmerex.lib.widget.PictureView) ReflectionHelpers.getField(screen, "pictureView")).getImage() == null; i++) {
            frames(1);
        }
        screen.findViewById(R.id.btn_set).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            frames(1);
        }
        assertTrue(screen.isFinishing());
        for (int i = 0; i < 500 && page.thumbnailCount == before; i++) {
            frames(1);
        }
        assertEquals(before + 1, page.thumbnailCount);
    }

    /** With twelve wallpapers the strip has no "+" tile: a tap on its first slot acts on the first one. */
    @Test
    public void firstOfTwelveWallpapersIsUnselectedWhenTapped() throws Exception {
        DiyWallpaperPage page = (DiyWallpaperPage) tapItem(0);
        float thumbHeight = ReflectionHelpers.getField(page, "thumbHeight");
        float barHeight = ReflectionHelpers.getField(page, "barHeight");
        float y = page.margin - barHeight - thumbHeight / 2;
        while (page.thumbnailCount < 12) {
            int before = page.thumbnailCount;
            tap(page.thumbWidth / 2, y);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            PictureScreenActivity screen = Robolectric.buildActivity(PictureScreenActivity.class, open).setup().get();
            screen.findViewById(R.id.btn_pick).performClick();
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + before + ".png");
            Bitmap bitmap = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(before * 20, 120, 200));
            FileOutputStream out = new FileOutputStream(picture);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            for (int i = 0; i < 500 && ((com.telmerex.lib.widget.PictureView) ReflectionHelpers.getField(screen, "pictureView")).getImage() == null; i++) {
                frames(1);
            }
            screen.findViewById(R.id.btn_set).performClick();
            for (int i = 0; i < 500 && page.thumbnailCount == before; i++) {
                frames(1);
            }
            assertEquals(before + 1, page.thumbnailCount);
        }
        assertTrue(page.thumbnails.get(0).isSelect());
        tap(page.thumbWidth / 2, y);
        assertFalse(page.thumbnails.get(0).isSelect());
        assertTrue(page.thumbnails.get(1).isSelect());
    }
}
