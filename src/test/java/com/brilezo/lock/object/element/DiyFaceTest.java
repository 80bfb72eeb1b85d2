package com.brilezo.lock.object.element;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.EditSpaceTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.taltenia.Sprite;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.DiyFaceDialogActivity;
import com.telmerex.flocker.settings.DiyMaskActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;
import com.telmerex.flocker.settings.ShareDialogTest;
import com.telmerex.flocker.settings.widget.DiyMaskPictureView;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The DIY face of the store's editable scene (1005, Garden), in edit space: a tap on it opens its
 * dialog, whose default pictures, gallery (through the mask screen) and restore change the picture
 * that its decoration's sprite shows; a cancelled dialog changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyFaceTest {

    /** The texture of the sprite image that the face replaces (MEleGarden.bin's mSpFile). */
    private static final String FACE_TEXTURE = "ZIP1005/SPRITE/cjdiy_loading.sp";

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    /** Shows the scene from the store, opens edit space and returns the decoration's face. */
    private static DiyFace showFace(Application app) throws Exception {
        // The lock screen's service runs; the dialog's screens bind to it.
        ShareDialogTest.bindCoreService();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1005);
        EditSpaceTest.openEditSpace(scene);
        DecorationElement decoration = (DecorationElement) scene.findElementByType(1000);
        List<DiyFace> faces = ReflectionHelpers.getField(decoration, "faceSprites");
        assertEquals(1, faces.size());
        return faces.get(0);
    }

    /** Taps the face in edit space and opens the dialog that the tap starts. */
    private static DiyFaceDialogActivity tapFace(Application app, DiyFace face) {
        LockElement decoration = LockViewController.getInstance().mainView.findElementByType(1000);
        float x = (Float) ReflectionHelpers.getField(face, "faceX") + decoration.getLeft()
                + (Float) ReflectionHelpers.getField(face, "faceWidth") / 2;
        float y = (Float) ReflectionHelpers.getField(face, "faceY") + decoration.getTop()
                + (Float) ReflectionHelpers.getField(face, "faceHeight") / 2;
        SideBarFunctionsTest.tap(LockscreenActivity.getInstance().findViewById(R.id.gameview), x, y);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DiyFaceDialogActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(DiyFaceDialogActivity.class, open).setup().get();
    }

    /** The sprite's image that the face replaces, once the scene's sprite has put it on the GPU. */
    private static Sprite faceTexture() throws Exception {
        ScenesTabsTest.idleUntil(() -> MemoryPool.get(FACE_TEXTURE) instanceof Sprite
                && ((Sprite) MemoryPool.get(FACE_TEXTURE)).isLoaded());
        return (Sprite) MemoryPool.get(FACE_TEXTURE);
    }

    private static ListView rows() {
        return ShareDialogTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The colour in the middle of the face's texture, as it was last uploaded. */
    private static int shown(Sprite texture) {
        Bitmap bitmap = ReflectionHelpers.getField(texture, "bitmap");
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theFaceShowsADefaultPictureAPhotoFromTheGalleryAndItsOwnAgainOnRestore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DiyFace face = showFace(app);
        Sprite texture = faceTexture();
        int own = shown(texture);
        int ownWidth = texture.getWidth();
        File saved = new File(SceneResources.getUserDataDir(app), "cjdiy_loading.sp");

        // Cancelled: the dialog's screen ends, the face keeps its picture and nothing is saved.
        DiyFaceDialogActivity dialog = tapFace(app, face);
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isFinishing());
        assertEquals(own, shown(texture));
        assertTrue(!saved.exists());

        // The dialog: its three choices, then the group of the face's default pictures.
        dialog = tapFace(app, face);
        ListView rows = rows();
        assertEquals(4, rows.getAdapter().getCount());
        View group = rows.getChildAt(3);
        group.performClick();
        ViewGroup pictures = group.findViewById(com.telmerex.flocker.R.id.group_item_expand_layout);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(2, pictures.getChildCount());
        View sun = pictures.getChildAt(0);
        assertEquals("Sun", ((TextView) sun.findViewById(com.telmerex.flocker.R.id.group_item_text)).getText().toString());
        int sunColour = ((BitmapDrawable) ((ImageView) sun.findViewById(com.telmerex.flocker.R.id.group_item_image))
                .getDrawable()).getBitmap().getPixel(16, 16);
        assertNotEquals(own, sunColour);
        // The first default picture, picked: it is saved as the face's file and shown.
        sun.performClick();
        DiyFaceDialogActivity picked = dialog;
        ScenesTabsTest.idleUntil(() -> picked.isFinishing() && shown(texture) == sunColour);
        assertTrue(picked.isFinishing());
        assertTrue(saved.exists());
        assertEquals(sunColour, shown(texture));
        assertEquals("scene_user_data/cjdiy_loading.sp", texture.getPath());

        // The second choice opens the mask screen with the face's files, which opens the gallery.
        dialog = tapFace(app, face);
        rows = rows();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(dialog.isFinishing());
        Intent open = shadowOf(dialog).getNextStartedActivity();
        assertEquals(DiyMaskActivity.class.getName(), open.getComponent().getClassName());
        DiyMaskActivity mask = Robolectric.buildActivity(DiyMaskActivity.class, open).setup().get();
        Intent pick = shadowOf(mask).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The user's photo, chosen in the gallery: a small one, which shows at the top left.
        File picture = new File(app.getCacheDir(), "rose.png");
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 30, 60));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        DiyMaskPictureView view = mask.findViewById(com.telmerex.flocker.R.id.diy_picture_view);
        ScenesTabsTest.idleUntil(() -> view.getDrawable() != null);
        // It does not cover the mask's window in the middle: applying it is refused.
        assertTrue(!view.isSelectionValid());
        mask.findViewById(com.telmerex.flocker.R.id.gallery_controller_done).performClick();
        assertTrue(!mask.isFinishing());
        // Dragged under the window, it is taken.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 50 + view.getWidth() / 2f - 50,
                50 + view.getHeight() / 2f - 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        assertTrue(view.isSelectionValid());
        // What the screen cuts out: the photo through the face's mask, its clip drawn over it.
        Bitmap cut = view.getBitmap();
        int cutColour = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        assertNotEquals(own, cutColour);

        // Applied: the screen ends and the face shows the cut-out picture.
        mask.findViewById(com.telmerex.flocker.R.id.gallery_controller_done).performClick();
        ScenesTabsTest.idleUntil(() -> mask.isFinishing() && shown(texture) == cutColour);
        assertTrue(mask.isFinishing());
        assertEquals(cutColour, shown(texture));
        assertArrayEquals(new int[] {cut.getWidth(), cut.getHeight()}, new int[] {texture.getWidth(), texture.getHeight()});

        // Restore (the third choice): the saved file goes and the sprite's own picture is back.
        dialog = tapFace(app, face);
        rows = rows();
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertTrue(dialog.isFinishing());
        ScenesTabsTest.idleUntil(() -> shown(texture) == own);
        assertEquals(own, shown(texture));
        assertEquals(ownWidth, texture.getWidth());
        assertTrue(!saved.exists());
    }

    /** A touch with pointers of ids from firstId on, at the given x, y pairs. */
    private static MotionEvent touch(int action, int firstId, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = firstId + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPhotoFollowsTheFingerThatStaysAfterAZoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DiyFaceDialogActivity dialog = tapFace(app, showFace(app));
        rows().performItemClick(rows().getChildAt(1), 1, 1);
        DiyMaskActivity mask = Robolectric.buildActivity(DiyMaskActivity.class,
                shadowOf(dialog).getNextStartedActivity()).setup().get();
        File picture = new File(app.getCacheDir(), "rose.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mask).receiveResult(shadowOf(mask).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        DiyMaskPictureView view = mask.findViewById(com.telmerex.flocker.R.id.diy_picture_view);
        ScenesTabsTest.idleUntil(() -> view.getDrawable() != null);
        float[] matrix = new float[9];
        view.getImageMatrix().getValues(matrix);
        float x = matrix[Matrix.MTRANS_X];
        // Two fingers down, the first lifted, the second dragged 5 px to the right: the photo moves 5 px.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 10, 110, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 10, 10, 110, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 115, 10));
        view.getImageMatrix().getValues(matrix);
        assertEquals(x + 5f, matrix[Matrix.MTRANS_X], 0.01f);
    }
}
