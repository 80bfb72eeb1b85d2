package com.telmerex.lib.graphics.gl10.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.taltenia.Sprite;
import com.taltenia.TextTexture;
import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlScreen;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import gpu.ShadowGLSurfaceView;
import gpu.StandInGL10;

/**
 * Frames of a GameView drawn on the GPU stand-in. The screen is 480 x 800 pixels, the layout size
 * the app is made for, so FLockerApp (GlobalParam) leaves sprites unscaled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GameViewFramesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GameView view;

    /** A state drawing a bitmap, a text and a .bin animation. */
    static final class SceneState extends GameViewTest.TouchState {
        Sprite image;
        TextTexture text;
        TextLabel label;
        com.taltenia.sprite.anim.Sprite animation;
        final List<Integer> animationFrames = new ArrayList<Integer>();

        @Override
        public void draw(GL10 gl, GlCanvas canvas) {
            canvas.drawTexture(gl, image, 10, 20, image.getWidth(), image.getHeight());
            if (text != null) {
                text.draw(gl, canvas, 100, 200, 0);
            }
            if (label != null) {
                label.draw(gl, canvas, 100, 200);
            }
            animationFrames.add(animation.getFrame());
            animation.drawAt(gl, canvas, 50, 60);
        }

        @Override
        public void update2() {
            animation.update();
        }
    }

    @After
    public void tearDown() {
        if (view != null) {
            view.stopRendering();
        }
        MemoryPool.clear();
    }

    private static void writePng(File file, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * walk.bin: one action of two frames; frame 0 shows a.png (20x10) at (10, 20), frame 1 shows
     * b.png (8x8) at (30, 40) at half alpha. The images lie beside it as a.sp and b.sp.
     */
    private File writeAnimation() throws IOException {
        File dir = folder.newFolder("sprite");
        writePng(new File(dir, "a.sp"), 20, 10, Color.RED);
        writePng(new File(dir, "b.sp"), 8, 8, Color.BLUE);
        DataOutputStream header = new DataOutputStream(new FileOutputStream(new File(dir, "walk.bin")));
        header.writeByte(1); // pages
        header.writeShort(1); // engine version
        header.writeByte(0);
        header.writeByte(0); // dpi mode
        header.writeInt(0);
        header.close();
        DataOutputStream page = new DataOutputStream(new FileOutputStream(new File(dir, "walk_0.bin")));
        page.writeByte(0);
        page.writeBoolean(false); // photo mode
        page.writeShort(2);
        page.writeUTF("a.png");
        page.writeUTF("b.png");
        page.writeShort(0);
        page.writeInt(1); // actions
        page.writeUTF("7");
        page.writeInt(0);
        page.writeInt(2); // frames of action 0
        page.writeFloat(0);
        page.writeFloat(0);
        float[][] elements = { { 0, 1, 0, 0, 1, 10, 20, 1 }, { 1, 1, 0, 0, 1, 30, 40, 0.5f } };
        for (float[] element : elements) {
            page.writeInt(1);
            page.writeInt(8);
            float[] box = { element[5], element[6], 20, 10 };
            for (float f : box) {
                page.writeFloat(f);
            }
            for (float f : element) {
                page.writeFloat(f);
            }
        }
        for (int j = 0; j < 2; j++) {
            page.writeInt(0);
            page.writeInt(4);
        }
        page.close();
        return dir;
    }

    /** A GameView in an activity, with its renderer made for a 480 x 800 screen. */
    private GameRenderer showGameView(Activity activity, int surfaceWidth, int surfaceHeight) {
        view = new GameView(activity);
        GameRenderer renderer = new GameRenderer(480, 800);
        view.setRenderer(renderer);
        view.setRenderMode(GameView.RENDERMODE_WHEN_DIRTY);
        activity.setContentView(view, new ViewGroup.LayoutParams(surfaceWidth, surfaceHeight));
        return renderer;
    }

    @Test
    public void drawsFramesOfAStateWithBitmapTextAndBinSprites() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = writeAnimation();
        File png = new File(dir, "photo.png");
        writePng(png, 64, 32, Color.GREEN);

        SceneState state = new SceneState();
        state.image = TextureLoader.loadTexture(png.getAbsolutePath());
        state.label = new TextLabel();
        Paint paint = new Paint();
        paint.setTextSize(24);
        state.label.setText("12:30", paint);
        state.animation = new com.taltenia.sprite.anim.Sprite(activity, dir.getAbsolutePath() + "/", "walk.bin", 0);
        assertTrue(state.animation.isLoaded());
        assertEquals(2, state.animation.getCurFrameCount());

        GameRenderer renderer = showGameView(activity, 480, 800);
        renderer.setState(state);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        StandInGL10 gl = ShadowGLSurfaceView.shadowOf(view).getGL();
        // The GL thread's loop: onResume starts the render loop, which asks for a frame every
        // 40 ms.
        view.onResume();
        long deadline = System.currentTimeMillis() + 10000;
        while (state.animationFrames.size() < 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        view.stopRendering();
        assertTrue("frames drawn: " + state.animationFrames, state.animationFrames.size() >= 4);

        // The bitmap, the text and both images of the animation were uploaded at their sizes.
        assertArrayEquals(new int[] { 64, 32 }, gl.textureSize(state.image.getTextureId()));
        Sprite a = (Sprite) state.animation.getElements()[0];
        Sprite b = (Sprite) state.animation.getElements()[1];
        assertArrayEquals(new int[] { 20, 10 }, gl.textureSize(a.getTextureId()));
        assertArrayEquals(new int[] { 8, 8 }, gl.textureSize(b.getTextureId()));

        // The animation steps one frame per drawn frame, and each of its frames shows its image.
        assertEquals(0, (int) state.animationFrames.get(0));
        assertEquals(1, (int) state.animationFrames.get(1));
        assertEquals(0, (int) state.animationFrames.get(2));
        Set<Integer> drawn = new HashSet<Integer>();
        int labelDraws = 0;
        StandInGL10.Draw bitmapDraw = null;
        StandInGL10.Draw bDraw = null;
        for (StandInGL10.Draw d : gl.draws()) {
            drawn.add(d.texture);
            int[] size = gl.textureSize(d.texture);
            if (size != null && size[0] == state.label.getWidth() && size[1] == state.label.getHeight()) {
                labelDraws++;
            }
            if (d.texture == state.image.getTextureId() && bitmapDraw == null) {
                bitmapDraw = d;
            }
            if (d.texture == b.getTextureId() && bDraw == null) {
                bDraw = d;
            }
        }
        assertTrue(state.label.getWidth() > 0);
        assertEquals(state.animationFrames.size(), labelDraws);
        assertTrue(drawn.contains(a.getTextureId()));
        // Screen (10, 20) is GL (10 - 240, 400 - 20) on the 480 x 800 projection; the bitmap's
        // top-left corner is the third vertex of the strip.
        assertNotNull(bitmapDraw);
        assertEquals(10 - 240f, bitmapDraw.vertices[4], 0.01f);
        assertEquals(400 - 20f, bitmapDraw.vertices[5], 0.01f);
        assertEquals(10 + 64 - 240f, bitmapDraw.vertices[2], 0.01f);
        // Image b of frame 1: element offset (30, 40) plus the sprite's position (50, 60), half alpha.
        assertNotNull(bDraw);
        assertEquals(80 - 240f, bDraw.vertices[4], 0.01f);
        assertEquals(400 - 100f, bDraw.vertices[5], 0.01f);
        assertEquals(0.5f, bDraw.alpha, 0.001f);
    }

    @Test
    public void afterAResetTexturesGetNewNamesAndAreDecodedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = folder.newFile("photo.png");
        writePng(png, 64, 32, Color.GREEN);
        SceneState state = new SceneState();
        state.image = TextureLoader.loadTexture(png.getAbsolutePath());
        state.text = new TextTexture();
        state.text.setText("7", new Paint());
        state.animation = new com.taltenia.sprite.anim.Sprite();
        GameRenderer renderer = showGameView(activity, 480, 800);
        renderer.setState(state);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowGLSurfaceView surface = ShadowGLSurfaceView.shadowOf(view);
        int firstName = state.image.getTextureId();
        // The first upload let the bitmap go: it can be read again from its file.
        assertTrue(firstName != -1);
        assertTrue(state.image.needsReload());

        GameRenderer.requestReset();
        for (int i = 0; i < 4; i++) {
            surface.drawFrame();
        }
        int secondName = state.image.getTextureId();
        assertTrue(secondName != firstName);
        assertArrayEquals(new int[] { 64, 32 }, surface.getGL().textureSize(secondName));
        List<StandInGL10.Draw> draws = surface.getGL().draws();
        assertEquals(secondName, draws.get(draws.size() - 2).texture);
    }

    /** Draws one frame of a state whose draw runs on the canvas, and returns the last draw. */
    private StandInGL10.Draw drawOneFrame(Activity activity, ViewState state) {
        showGameView(activity, 480, 800).setState(state);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowGLSurfaceView surface = ShadowGLSurfaceView.shadowOf(view);
        assertTrue(surface.drawFrame());
        List<StandInGL10.Draw> draws = surface.getGL().draws();
        return draws.get(draws.size() - 1);
    }

    @Test
    public void aZeroMoveKeepsTheCanvasMovesMadeBeforeIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = folder.newFile("photo.png");
        writePng(png, 64, 32, Color.GREEN);
        final Sprite image = TextureLoader.loadTexture(png.getAbsolutePath());
        StandInGL10.Draw d = drawOneFrame(activity, new GameViewTest.TouchState() {
            @Override
            public void draw(GL10 gl, GlCanvas canvas) {
                canvas.translate(30, 0);
                canvas.translate(0, 0);
                canvas.drawTexture(gl, image, 10, 20, image.getWidth(), image.getHeight());
            }
        });
        // The bitmap's top-left corner, screen (10 + 30, 20), is GL (40 - 240, 400 - 20).
        assertEquals(image.getTextureId(), d.texture);
        assertEquals(40 - 240f, d.vertices[4], 0.01f);
        assertEquals(400 - 20f, d.vertices[5], 0.01f);
    }

    @Test
    public void aTurnedBitmapTurnsAboutItsOwnCentre() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = folder.newFile("photo.png");
        writePng(png, 64, 32, Color.GREEN);
        final Sprite image = TextureLoader.loadTexture(png.getAbsolutePath());
        StandInGL10.Draw d = drawOneFrame(activity, new GameViewTest.TouchState() {
            @Override
            public void draw(GL10 gl, GlCanvas canvas) {
                // Centred (align 3) on screen (100, 200), turned a quarter.
                canvas.drawTextureRotated(gl, image, 100, 200, 3, 1f, 90f, 1f);
            }
        });
        // The centre stays at GL (100 - 240, 400 - 200); the 64 x 32 quad now stands 32 wide.
        float[] v = d.vertices;
        assertEquals(100 - 240f, (v[0] + v[2] + v[4] + v[6]) / 4, 0.01f);
        assertEquals(400 - 200f, (v[1] + v[3] + v[5] + v[7]) / 4, 0.01f);
        assertEquals(32f, Math.abs(v[0] - v[4]) + Math.abs(v[0] - v[2]), 0.01f);
    }

    @Test
    public void anActionPlayedTwiceStopsOnItsLastFrameAfterTheSecondRun() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = writeAnimation();
        com.taltenia.sprite.anim.Sprite sprite =
                new com.taltenia.sprite.anim.Sprite(activity, dir.getAbsolutePath() + "/", "walk.bin", 0);
        // A sprite of one action counts that action's frames.
        assertEquals(2, sprite.getFrameCount());
        assertTrue(sprite.playAction(0, 2));
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            frames.append(sprite.getFrame()).append(sprite.isFinished() ? "f " : " ");
            sprite.update();
        }
        assertEquals("0 1 0 1f 1f 1f ", frames.toString());
        // A target frame is reached one step per update and then held.
        sprite.setTargetFrame(0);
        sprite.update();
        sprite.update();
        assertEquals(0, sprite.getFrame());
        // A plain setAction loops again.
        sprite.setAction(0);
        sprite.update();
        sprite.update();
        assertEquals(0, sprite.getFrame());
    }

}
