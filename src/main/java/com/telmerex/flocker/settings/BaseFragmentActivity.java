/*
 * Hosts one fragment in a layout with a back button and a title that keeps scrolling. onCreate
 * asks the subclass for a new fragment but keeps any fragment already in the frame, as the manager
 * restores after recreation. With neither, the activity finishes.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.brilezo.lock.R;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected Fragment currentFragment;
    protected TextView titleView;
    protected final void setTitleText(String title) {
        titleView.setText(title);
    }

    protected abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferece);
        findViewById(R.id.iv_back).setOnClickListener(new FinishActivityClickListener(this));
        titleView = (TextView)findViewById(R.id.tv_title);
        currentFragment = createFragment();
        // A restored fragment takes priority, so recreation does not stack a second copy in the
        // frame.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (restored != null) {
            currentFragment = restored;
        } else if (currentFragment == null) {
            // A null fragment from createFragment closes the screen.
            finish();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, currentFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //调用Set方法 让Marqueen动画效果一直进行 否则只播放一次
        titleView.setSelected(true);
        titleView.requestFocus();
    }
}
