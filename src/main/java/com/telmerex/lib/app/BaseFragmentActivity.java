/*
 * Base activity that shows a titled bar with back and action buttons above a single fragment
 * supplied by the subclass. It implements View.OnClickListener without an onClick, so each
 * concrete subclass handles the back and action clicks itself.
 */
package com.telmerex.lib.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.R;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = LibConfig.logTagPrefix + "BaseFragmentActivity";
    protected Fragment fragment;
    protected TextView titleView;
    protected FrameLayout fragmentContainer;
    protected View actionOne;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed layout; the back, title and action views in it are used without null checks, so it
        // must contain all three.
        setContentView(R.layout.activity_with_title_and_one_action);

        findViewById(R.id.action_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.activity_title);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        actionOne = findViewById(R.id.action_one);
        actionOne.setOnClickListener(this);

        titleView.setText(getTitle());

        // createFragment is called when fragment_container holds no restored fragment, and
        // the result is committed into fragment_container.
        fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title's selected state and focus on each resume.
        titleView.setSelected(true);
        titleView.requestFocus();
    }
}
