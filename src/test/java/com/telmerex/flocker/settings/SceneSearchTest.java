package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StubServer;

/** Scene search: a word lists the matching scenes, an empty query is refused. */
@RunWith(RobolectricTestRunner.class)
public class SceneSearchTest {

    @Test
    public void emptyQueryIsRefusedAndAWordListsTheMatchingScenes() throws Exception {
        // Storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        // The home screen's "all" tab brings the server's scenes into the provider.
        Robolectric.buildActivity(ScenesGridActivity.class).setup();
        SceneSearchActivity search = Robolectric.buildActivity(SceneSearchActivity.class).setup().get();
        View results = search.findViewById(R.id.content_frame);
        search.findViewById(R.id.search_button).performClick();
        assertEquals(View.GONE, results.getVisibility());

        SceneSearchFragment fragment = (SceneSearchFragment) search.getSupportFragmentManager().getFragments().get(0);
        String found = "";
        for (int i = 0; i < 1000 && found.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            ((EditText) search.findViewById(R.id.search_edit)).setText("Mead");
            search.findViewById(R.id.search_button).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Cursor c = fragment.adapter.getCursor();
            for (int row = 0; c != null && c.moveToPosition(row); row++) {
                found += c.getInt(1) + " " + c.getString(2);
            }
        }
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("1001 Meadow", found);
    }
}
