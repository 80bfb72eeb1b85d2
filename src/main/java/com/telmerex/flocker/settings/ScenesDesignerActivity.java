/*
 * Hosts the designer list, titled from resources, creating DesignerListFragment with the launching
 * intent's "cursorType" extra.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telmerex.flocker.R;

public class ScenesDesignerActivity extends BaseFragmentActivity {
 	@Override
    protected final Fragment createFragment() {
        Bundle bundle = getIntent().getExtras();
        setTitleText(getString(R.string.scenes_designer_title));
        return DesignerListFragment.newInstance(bundle.getInt("cursorType"));
    }
}
