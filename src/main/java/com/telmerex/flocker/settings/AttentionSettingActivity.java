/*
 * Shows the attention preference screen from its XML and adds no handling of its own.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.R;

public class AttentionSettingActivity extends BasePreferenceActivity {

    @Override
    protected final int getXmlResId() {
        return xmlResId = R.xml.launcher_settings_attention;
    }
}
