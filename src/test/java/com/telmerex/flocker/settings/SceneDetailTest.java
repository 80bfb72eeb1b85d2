package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.diydown.SceneDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A scene's detail shows its data, and apply makes it the lock screen's scene. */
@RunWith(RobolectricTestRunner.class)
public class SceneDetailTest {

    @Test
    public void detailShowsTheSceneAndApplySelectsIt() throws Exception {
        // The provider writes the built-in scene 324 on its own sync thread at start.
        Cursor row = SceneDatabase.querySceneById(RuntimeEnvironment.getApplication(), 324);
        for (int i = 0; i < 500 && row.getCount() == 0; i++) {
            row.close();
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            row = SceneDatabase.querySceneById(RuntimeEnvironment.getApplication(), 324);
        }
        row.moveToFirst();
        String name = row.getString(2);
        row.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneDetailActivity.class)
                .putExtra("sceneId", 324).putExtra("cursorType", 8);
        SceneDetailActivity detail = Robolectric.buildActivity(SceneDetailActivity.class, intent).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.scene_title);
        for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(name, title.getText().toString());

        detail.findViewById(R.id.primary_action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(324, SceneDatabase.getSelectedSceneId(detail));
    }
}
