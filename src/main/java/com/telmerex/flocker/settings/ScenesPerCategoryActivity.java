/*
 * Shows one scene category in a single fragment; the launching intent's extras supply the title
 * plus the label code and cursor type passed to SceneListFragment.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ScenesPerCategoryActivity extends BaseFragmentActivity {

    @Override
    protected final Fragment createFragment() {
        final Bundle extras = getIntent().getExtras();
        setTitleText(extras.getString("labelName"));
        return SceneListFragment.newInstance(extras.getInt("labelCode"), extras.getInt("cursorType"));
    }
  

}
