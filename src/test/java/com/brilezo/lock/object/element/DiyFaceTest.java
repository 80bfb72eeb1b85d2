package com.brilezo.lock.object.element;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilezo.lock.R;
import com.brilezo.lock.scene.EditSpaceTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.DiyFaceDialogActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;
import com.telmerex.flocker.settings.ShareDialogTest;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyFaceTest {

    @After
    public void stopLockScreen() {
        if (LockscreenActivity.getInstance() != null) {
            ((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).stopRendering();
        }
    }

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareDialogTest.bindCoreService();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1005);
        EditSpaceTest.openEditSpace(scene);
        DecorationElement decoration = (DecorationElement) scene.findElementByType(1000);
        List<DiyFace> faces = ReflectionHelpers.getField(decoration, "faceSprites");
        DiyFace face = faces.get(0);
        float fx = (Float) ReflectionHelpers.getField(face, "faceX") + decoration.getLeft();
        float fy = (Float) ReflectionHelpers.getField(face, "faceY") + decoration.getTop();
        float fw = ReflectionHelpers.getField(face, "faceWidth");
        float fh = ReflectionHelpers.getField(face, "faceHeight");
        System.out.println("face " + fx + "," + fy + " " + fw + "x" + fh + " spFile " + ReflectionHelpers.getField(face, "spFile") + " sprite " + ReflectionHelpers.getField(face, "sprite"));
        com.taltenia.Sprite tex = com.brilezo.lock.object.music.DrawUtil.findTexture("ZIP1005/SPRITE/", (String) ReflectionHelpers.getField(face, "spFile"));
        System.out.println("tex " + tex + " " + (tex == null ? "" : tex.getWidth() + "x" + tex.getHeight() + " path " + tex.getPath() + " id " + tex.getTextureId() + " name " + tex.getName()));
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        SideBarFunctionsTest.tap(view, fx + fw / 2, fy + fh / 2);
        Intent open = shadowOf(app).getNextStartedActivity();
        System.out.println("open " + open);
        DiyFaceDialogActivity dialog = Robolectric.buildActivity(DiyFaceDialogActivity.class, open).setup().get();
        ListView rows = ShareDialogTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        System.out.println("rows " + rows.getChildCount() + " " + rows.getAdapter().getCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("row " + i + " " + rows.getChildAt(i));
        }
        View group = rows.getChildAt(3);
        group.performClick();
        ViewGroup children = group.findViewById(com.telmerex.flocker.R.id.group_item_expand_layout);
        System.out.println("children " + children.getChildCount() + " vis " + children.getVisibility());
        children.getChildAt(0).performClick();
        for (int i = 0; i < 100 && !dialog.isFinishing(); i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        System.out.println("finishing " + dialog.isFinishing());
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        System.out.println("tex after " + tex.getWidth() + "x" + tex.getHeight() + " path " + tex.getPath() + " id " + tex.getTextureId());
        System.out.println("files " + java.util.Arrays.toString(com.brilezo.lock.resource2.SceneResources.getUserDataDir(app).list()));
    }
}
