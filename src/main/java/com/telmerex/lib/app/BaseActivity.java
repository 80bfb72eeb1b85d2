/*
 * Base activity for a screen with a back button, a title and one action button; subclasses supply
 * the layout and override the click hooks.
 */
package com.telmerex.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    private static final String TAG = LibConfig.logTagPrefix + "BaseActivity";

    protected TextView mTitleView;
    protected View mActionOne;

    protected abstract int getLayoutResource();

    protected void onActionBackClick() {
        finish();
    }

    protected void onActionOneClick() {
    }

    /**
     * Back and the first action have their own hooks; any other clicked view goes to onViewClick
     * with its id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.action_back == id) {
            onActionBackClick();
        } else if (R.id.action_one == id) {
            onActionOneClick();
        } else {
            onViewClick(id, view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain action_back, activity_title and action_one, since all three are
        // used without null checks.
        setContentView(getLayoutResource());

        findViewById(R.id.action_back).setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.activity_title);
        mActionOne = findViewById(R.id.action_one);
        mActionOne.setOnClickListener(this);

        // Runs after the views are found, so overrides can use mTitleView and mActionOne.
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleView.setSelected(true);
        mTitleView.requestFocus();
    }

    protected void onViewClick(int viewId, View view) {
    }

    protected void setupView() {
        mTitleView.setText(getTitle());
    }
}
