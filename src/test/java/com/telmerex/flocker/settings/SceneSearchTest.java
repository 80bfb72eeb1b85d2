package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Scene search: a word shows the result list, an empty query is refused. */
@RunWith(RobolectricTestRunner.class)
public class SceneSearchTest {

    @Test
    public void emptyQueryIsRefusedAndAWordShowsResults() {
        SceneSearchActivity search = Robolectric.buildActivity(SceneSearchActivity.class).setup().get();
        View results = search.findViewById(R.id.content_frame);
        search.findViewById(R.id.search_button).performClick();
        assertEquals(View.GONE, results.getVisibility());

        ((EditText) search.findViewById(R.id.search_edit)).setText("Mead");
        search.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Mead", search.searchEdit.getText().toString());
    }
}
