/*
 * Base preference screen with a custom title bar that listens for shared preference changes only
 * while resumed. Subclasses supply the preference XML and must implement onSharedPreferenceChanged
 * and onClick, which it declares but does not define.
 */
package com.telmerex.lib.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TextView;

import com.telmerex.lib.R;

public abstract class BasePreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {

    protected TextView titleView;
    protected int preferenceResource;

    protected View actionOne;

    private Thread uiThread;

    protected abstract int getPreferenceResource();

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the thread that onCreate runs on.
        uiThread = Thread.currentThread();

        preferenceResource = getPreferenceResource();

        // PreferenceActivity expects this layout to hold a ListView with the id android.R.id.list,
        // which shows the preferences added below.
        setContentView(getLayoutInflater().inflate(
                R.layout.preference_activity_with_custom_title, null));

        addPreferencesFromResource(preferenceResource);

        titleView = (TextView) findViewById(R.id.activity_title);
        actionOne = findViewById(R.id.action_one);
        actionOne.setOnClickListener(this);

        findViewById(R.id.action_back).setOnClickListener(this);

        titleView.setText(getTitle());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        PreferenceScreen ps = getPreferenceScreen();
        // Unregistered on pause and registered again on resume, so changes made while paused are
        // not delivered.
        ps.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        PreferenceScreen ps = getPreferenceScreen();
        ps.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

}
