package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The home screen: its drawer opens the settings, popular apps, share, about and feedback; its title bar the search. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static String clickDrawerRow(ScenesGridActivity home, int row) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("row " + row + " opened nothing", intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        Shadows.shadowOf(home).clearNextStartedActivities();
        assertEquals(SettingsActivity.class.getName(), clickDrawerRow(home, 2));
        assertEquals(PopAppScreenActivity.class.getName(), clickDrawerRow(home, 3));
        assertEquals(ShareDialogActivity.class.getName(), clickDrawerRow(home, 4));
        assertEquals(FaqSettingActivity.class.getName(), clickDrawerRow(home, 5));
        assertEquals(AboutSettingActivity.class.getName(), clickDrawerRow(home, 6));
        assertEquals(SuggestionSettingActivity.class.getName(), clickDrawerRow(home, 7));
        // The title bar's search button opens the scene search.
        home.findViewById(R.id.search_button).performClick();
        assertEquals(SceneSearchActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
