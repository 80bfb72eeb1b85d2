package com.brilezo.lock.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.brilezo.lock.object.element.DiySprite;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.FigureCodeView;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.GlScreen;
import com.telmerex.flocker.common.provider.ChannelColumns;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.ChannelDialogActivity;
import com.telmerex.flocker.settings.CodeSettingTest;
import com.telmerex.flocker.settings.SettingsService;
import com.telmerex.flocker.settings.diydown.SceneDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import gpu.StandInGL10;

/**
 * The sprite, click-effect and decoration tiles of the editor (opened from the lock screen's DIY
 * handle) list their server category and its two items; an item is downloaded with a tap and
 * applied with a second, shows on the DIY scene and, once the edit is finished, on the next lock
 * screen, where it does what its script says.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyWidgetTilesTest extends DiyEditorHarness {

    /** Opens the root menu's tile of this index (the row dragged left for the last ones). */
    private WidgetListScene openTile(int tile, int type, String category) throws Exception {
        for (int i = 0; i < 500 && com.telmerex.flocker.common.data.WidgetCategoryTable
                .listCategoryCodes(RuntimeEnvironment.getApplication(), type).isEmpty(); i++) {
            frames(1);
        }
        if (tile > 4) {
            Object[] tiles = ReflectionHelpers.getField(editor.mainWidget, "items");
            RectF row = ReflectionHelpers.getField(tiles[5], "touchBounds");
            drag(row.centerX(), row.centerY(), row.centerX() - 150);
        }
        BaseScene bar = tapItem(tile);
        assertTrue(bar instanceof CategoryBar);
        assertEquals(Arrays.asList(category), ReflectionHelpers.getField(bar, "categories"));
        return (WidgetListScene) editor.overlayWidget;
    }

    /**
     * The sprite tile lists the server's two sprites; the second applied takes the first one's
     * place. Its channel handle opens the channel dialog, where the morning greetings are chosen,
     * and a drag moves it; on the next lock screen the sprite is where it was left and, tapped,
     * says one of the morning greetings.
     */
    @Test
    public void spriteTakesThePlaceOfTheLastAndSaysTheChannelsGreetingWhenTapped() throws Exception {
        // The app's settings service fetches the greeting channels when the app starts.
        Robolectric.buildService(SettingsService.class, new Intent()).create().startCommand(0, 1);
        WidgetListScene list = openTile(5, 4, "4");
        DiyItem first = listedItem(list, "W401");
        DiyItem second = listedItem(list, "W402");
        downloadAndApply(list, first);
        LockSceneMode scene = LockViewController.getInstance().mainView;
        assertEquals("W401", scene.findElementByType(10001).getFolder());
        downloadAndApply(list, second);
        LockElement sprite = scene.findElementByType(10001);
        assertTrue(sprite instanceof DiySprite);
        assertEquals("W402", sprite.getFolder());
        assertEquals(1, count(scene, 10001));
        assertTrue(((List<?>) ReflectionHelpers.getField(editor, "objects")).contains(sprite));
        LockSettings settings = new LockSettings();
        assertEquals("W402", settings.getResIdString(4, ""));
        settings.close();

        // A touch selects the sprite and shows its handles; the channel handle opens the dialog.
        back();
        RectF hit = sprite.getHitRect();
        tap(hit.centerX(), hit.centerY());
        float x = ReflectionHelpers.getField(sprite, "resizeHandleX");
        float y = ReflectionHelpers.getField(sprite, "resizeHandleY");
        float w = ReflectionHelpers.getField(sprite, "handleWidth");
        float h = ReflectionHelpers.getField(sprite, "handleHeight");
        tap(x + w / 2, y + h / 2);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChannelDialogActivity.class.getName(), open.getComponent().getClassName());
        for (int i = 0; i < 500 && count(ChannelColumns.contentUri) < 2; i++) {
            frames(1);
        }
        // The dialog's screen binds the lock's running CoreService: Robolectric hands it the
        // service's own binder.
        Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE")
                .setClassName("com.brilezo.lock", CoreService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(CoreService.class, bind).get().onBind(bind));
        Robolectric.buildActivity(ChannelDialogActivity.class, open).setup();
        ListView channels = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int morning = -1;
        for (int i = 0; i < channels.getCount(); i++) {
            if ("Morning".equals(String.valueOf(channels.getItemAtPosition(i)))) {
                morning = i;
            }
        }
        channels.performItemClick(null, morning, morning);
        assertEquals(1, SceneDatabase.getSceneChannel(RuntimeEnvironment.getApplication(), 1));
        // A drag moves the sprite on the DIY scene; it starts near the lower left corner, where
        // the selected sprite has no handle.
        hit = sprite.getHitRect();
        float spriteX = sprite.getOffsetX();
        float spriteY = sprite.getOffsetY();
        drag(hit.left + hit.width() / 6, hit.bottom - hit.height() / 6, hit.left + hit.width() / 6 + 60);
        assertEquals(spriteX + 60, sprite.getOffsetX(), 1f);

        scene = finishAndLockAgain();
        sprite = scene.findElementByType(10001);
        assertEquals("W402", sprite.getFolder());
        assertEquals(spriteX + 60, sprite.getOffsetX(), 1f);
        assertEquals(spriteY, sprite.getOffsetY(), 1f);
        hit = sprite.getHitRect();
        tap(hit.centerX(), hit.centerY());
        for (int i = 0; i < 500 && (scene.findElementByType(9009) == null
                || ReflectionHelpers.getField(scene.findElementByType(9009), "message") == null); i++) {
            frames(1);
        }
        assertTrue(Arrays.asList("Good morning", "A new day").contains(
                ReflectionHelpers.getField(scene.findElementByType(9009), "message")));
    }

    /**
     * The click-effect tile lists the server's two effects after its "no effect" preset; the one
     * applied shows on the DIY scene and on the next lock screen, where a touch on it plays its
     * touch animation, and it comes back to rest. Applied from the editor opened again, the other
     * effect takes the first one's place and plays an animation of its own.
     */
    @Test
    public void clickEffectIsAppliedAndPlaysOnTheNextLockScreenWhenTouched() throws Exception {
        WidgetListScene list = openTile(6, 3, "3");
        DiyItem effect = listedItem(list, "W301");
        listedItem(list, "W302");
        listedItem(list, "0");
        downloadAndApply(list, effect);
        LockElement shown = LockViewController.getInstance().mainView.findElementByType(9508);
        assertEquals("W301", shown.getFolder());
        assertTrue(ReflectionHelpers.getField(shown, "spriteNode") != null);
        LockSettings settings = new LockSettings();
        assertEquals("W301", settings.getResIdString(3, ""));
        settings.close();
        back();

        LockSceneMode scene = finishAndLockAgain();
        shown = scene.findElementByType(9508);
        assertEquals("W301", shown.getFolder());
        List<GlRenderable> first = touchAndPlay(shown);

        openEditorFromHandle(scene);
        list = openTile(6, 3, "3");
        downloadAndApply(list, listedItem(list, "W302"));
        assertEquals("W302", scene.findElementByType(9508).getFolder());
        assertEquals(1, count(scene, 9508));
        back();
        scene = finishAndLockAgain();
        shown = scene.findElementByType(9508);
        assertEquals("W302", shown.getFolder());
        assertEquals(1, count(scene, 9508));
        List<GlRenderable> second = touchAndPlay(shown);
        assertTrue(second.size() != first.size());
    }

    /**
     * Draws the click effect at rest (one picture, standing over its touch area), touches the
     * middle of that area and draws frames until the effect rests again, on its resting picture.
     * Returns the other pictures of its animation drawn in between, in order.
     */
    private List<GlRenderable> touchAndPlay(LockElement effect) throws Exception {
        // Only the test's frames draw from here.
        view.stopRendering();
        frames(1);
        assertFalse((Boolean) ReflectionHelpers.getField(effect, "actionPending"));
        GlRenderable[] images = ReflectionHelpers.getField(ReflectionHelpers.getField(effect, "spriteNode"), "images");
        List<GlRenderable> drawn = drawnFrame(images);
        assertEquals(1, drawn.size());
        GlRenderable rest = drawn.get(0);
        RectF hit = effect.getHitRect();
        RectF picture = bounds(rest);
        assertEquals(hit.left, picture.left, 1f);
        assertEquals(hit.right, picture.right, 1f);
        assertEquals(hit.top, picture.top, 1f);
        assertEquals(hit.bottom, picture.bottom, 1f);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, hit.centerX(), hit.centerY(), 0));
        frames(1);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, hit.centerX(), hit.centerY(), 0));
        assertTrue((Boolean) ReflectionHelpers.getField(effect, "actionPending"));
        List<GlRenderable> played = new java.util.ArrayList<GlRenderable>();
        for (int i = 0; i < 50 && (Boolean) ReflectionHelpers.getField(effect, "actionPending"); i++) {
            for (GlRenderable image : drawnFrame(images)) {
                if (image != rest && !played.contains(image)) {
                    played.add(image);
                }
            }
        }
        assertFalse((Boolean) ReflectionHelpers.getField(effect, "actionPending"));
        assertTrue(played.size() > 0);
        assertEquals(Arrays.asList(rest), drawnFrame(images));
        return played;
    }

    /** Draws one frame and returns which of images it drew. */
    private List<GlRenderable> drawnFrame(GlRenderable[] images) throws Exception {
        gl.getGL().clearDraws();
        frames(1);
        List<GlRenderable> drawn = new java.util.ArrayList<GlRenderable>();
        for (GlRenderable image : images) {
            if (bounds(image) != null) {
                drawn.add(image);
            }
        }
        return drawn;
    }

    /** Where the last frames drew this image (null where they did not). */
    private RectF bounds(GlRenderable image) {
        RectF r = null;
        for (StandInGL10.Draw d : gl.getGL().draws()) {
            if (image.getTextureId() != 0 && d.texture == image.getTextureId()) {
                // GL units run from the screen's centre, y up.
                for (int i = 0; i + 1 < d.vertices.length; i += 2) {
                    float x = d.vertices[i] + GlScreen.halfWidth;
                    float y = GlScreen.halfHeight - d.vertices[i + 1];
                    if (r == null) {
                        r = new RectF(x, y, x, y);
                    }
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    /**
     * The decoration tile lists the server's two decorations; the one applied is added to the DIY
     * scene, moved there with a drag, and the next lock screen shows it where it was left.
     */
    @Test
    public void decorationIsAddedMovedInTheEditorAndShownThereOnTheNextLockScreen() throws Exception {
        WidgetListScene list = openTile(4, 5, "5");
        DiyItem star = listedItem(list, "W501");
        listedItem(list, "W502");
        downloadAndApply(list, star);
        LockSceneMode scene = LockViewController.getInstance().mainView;
        LockElement deco = decoration(scene);
        assertEquals("W501", deco.getFolder());
        back();
        RectF hit = deco.getBoundRect();
        float x = deco.getOffsetX();
        drag(hit.centerX(), hit.centerY(), hit.centerX() + 100);
        assertEquals(x + 100, deco.getOffsetX(), 1f);
        float movedX = deco.getOffsetX();
        float movedY = deco.getOffsetY();

        scene = finishAndLockAgain();
        deco = decoration(scene);
        assertEquals("W501", deco.getFolder());
        assertEquals(movedX, deco.getOffsetX(), 0.5f);
        assertEquals(movedY, deco.getOffsetY(), 0.5f);
        assertTrue(ReflectionHelpers.getField(deco, "sprite") != null);
    }

    /**
     * With a pattern as lock code, the sprite's channel handle first asks for it on the lock
     * screen's code overlay; the right pattern opens the channel dialog.
     */
    @Test
    public void spriteChannelHandleAsksForTheLockCodeFirst() throws Exception {
        CodeSettingTest.setPattern(6, 3, 4, 5, 2);
        WidgetListScene list = openTile(5, 4, "4");
        downloadAndApply(list, listedItem(list, "W401"));
        LockElement sprite = LockViewController.getInstance().mainView.findElementByType(10001);
        back();
        RectF hit = sprite.getHitRect();
        tap(hit.centerX(), hit.centerY());
        float x = ReflectionHelpers.getField(sprite, "resizeHandleX");
        float y = ReflectionHelpers.getField(sprite, "resizeHandleY");
        float w = ReflectionHelpers.getField(sprite, "handleWidth");
        float h = ReflectionHelpers.getField(sprite, "handleHeight");
        tap(x + w / 2, y + h / 2);
        Object pad = ReflectionHelpers.getField(LockViewController.getInstance(), "overlayView");
        assertTrue(pad instanceof FigureCodeView);
        Object[] dots = ReflectionHelpers.getField(pad, "dots");
        long t = SystemClock.uptimeMillis();
        int[] pattern = {6, 3, 4, 5, 2};
        for (int i = 0; i < pattern.length; i++) {
            float dx = ReflectionHelpers.getField(dots[pattern[i]], "centerX");
            float dy = ReflectionHelpers.getField(dots[pattern[i]], "centerY");
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, dx, dy, 0));
            frames(1);
            if (i == pattern.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i + 20, MotionEvent.ACTION_UP, dx, dy, 0));
            }
        }
        Intent open = null;
        for (int i = 0; i < 500 && open == null; i++) {
            frames(1);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && ChannelDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                open = next;
            }
        }
        assertTrue(open != null);
    }

    /** Taps a listed item once. */
    private void tapListed(WidgetListScene list, DiyItem item) throws Exception {
        tap(item.posX + list.itemWidth2 / 2, item.posY + list.itemSize / 2);
        frames(5);
    }

    /**
     * The click-effect tile's "no effect" preset takes the applied effect away, and the next lock
     * screen has none.
     */
    @Test
    public void noEffectPresetTakesTheClickEffectAway() throws Exception {
        WidgetListScene list = openTile(6, 3, "3");
        downloadAndApply(list, listedItem(list, "W301"));
        LockSceneMode scene = LockViewController.getInstance().mainView;
        assertTrue(scene.findElementByType(9508) != null);
        tapListed(list, listedItem(list, "0"));
        for (int i = 0; i < 500 && !"0".equals(list.selectedCode); i++) {
            frames(1);
        }
        assertNull(scene.findElementByType(9508));
        LockSettings settings = new LockSettings();
        assertEquals("0", settings.getResIdString(3, ""));
        settings.close();
        back();
        assertNull(finishAndLockAgain().findElementByType(9508));
    }

    /** The close handle of the selected sprite takes it off the DIY scene and the next lock screen. */
    @Test
    public void spriteCloseHandleTakesTheSpriteAway() throws Exception {
        WidgetListScene list = openTile(5, 4, "4");
        downloadAndApply(list, listedItem(list, "W401"));
        LockSceneMode scene = LockViewController.getInstance().mainView;
        LockElement sprite = scene.findElementByType(10001);
        back();
        RectF hit = sprite.getHitRect();
        tap(hit.centerX(), hit.centerY());
        float x = ReflectionHelpers.getField(sprite, "closeHandleX");
        float y = ReflectionHelpers.getField(sprite, "closeHandleY");
        float w = ReflectionHelpers.getField(sprite, "handleWidth");
        float h = ReflectionHelpers.getField(sprite, "handleHeight");
        tap(x + w / 2, y + h / 2);
        for (int i = 0; i < 500 && scene.findElementByType(10001) != null; i++) {
            frames(1);
        }
        assertNull(scene.findElementByType(10001));
        LockSettings settings = new LockSettings();
        assertEquals("0", settings.getResIdString(4, ""));
        settings.close();
        assertNull(finishAndLockAgain().findElementByType(10001));
    }

    /**
     * Decorations add up: the second applied joins the first, each drawn at its size (40 x 40 by
     * the density); one of them is dragged, and the next lock screen shows each where it was left.
     */
    @Test
    public void secondDecorationJoinsTheFirstAndEachStaysWhereItWasLeft() throws Exception {
        WidgetListScene list = openTile(4, 5, "5");
        DiyItem second = listedItem(list, "W502");
        downloadAndApply(list, listedItem(list, "W501"));
        downloadAndApply(list, second);
        LockSceneMode scene = LockViewController.getInstance().mainView;
        for (int i = 0; i < 500 && count(scene, 1000) < 2; i++) {
            frames(1);
        }
        assertEquals(2, count(scene, 1000));
        back();
        view.stopRendering();
        gl.getGL().clearDraws();
        frames(1);
        for (String folder : new String[] {"W501", "W502"}) {
            LockElement deco = decoration(scene, folder);
            RectF drawn = bounds((GlRenderable) ReflectionHelpers.getField(deco, "sprite"));
            assertEquals(40 * deco.getDensity(), drawn.width(), 0.5f);
            assertEquals(40 * deco.getDensity(), drawn.height(), 0.5f);
        }
        LockElement moved = decoration(scene, "W502");
        LockElement left = decoration(scene, "W501");
        RectF hit = moved.getBoundRect();
        float x = moved.getOffsetX();
        drag(hit.centerX(), hit.centerY(), hit.centerX() + 100);
        assertEquals(x + 100, moved.getOffsetX(), 1f);
        float[] places = {left.getOffsetX(), left.getOffsetY(), moved.getOffsetX(), moved.getOffsetY()};

        scene = finishAndLockAgain();
        left = decoration(scene, "W501");
        moved = decoration(scene, "W502");
        assertEquals(places[0], left.getOffsetX(), 0.5f);
        assertEquals(places[1], left.getOffsetY(), 0.5f);
        assertEquals(places[2], moved.getOffsetX(), 0.5f);
        assertEquals(places[3], moved.getOffsetY(), 0.5f);
    }

    /** The DIY decoration of the scene from this folder. */
    private static LockElement decoration(LockSceneMode scene, String folder) {
        for (LockElement e : scene.getEleList()) {
            if (e.getObjType() == 1000 && folder.equals(e.getFolder())) {
                return e;
            }
        }
        return null;
    }

    /** The DIY decoration of the scene (type 1000, at a DIY layer). */
    private static LockElement decoration(LockSceneMode scene) {
        for (LockElement e : scene.getEleList()) {
            if (e.getObjType() == 1000 && e.getLayer() >= 100000) {
                return e;
            }
        }
        return null;
    }

    private static int count(LockSceneMode scene, int type) {
        int n = 0;
        for (LockElement e : scene.getEleList()) {
            n += e.getObjType() == type ? 1 : 0;
        }
        return n;
    }

    private static ListView list(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static int count(android.net.Uri uri) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }
}
