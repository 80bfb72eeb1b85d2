/*
 * Hosts a ViewPager of DIY scene fragments with a depth page transition and a back button. The
 * selected page index and a data-notified flag are saved and restored across recreation. On each
 * resume, the fragment field, when set, becomes ResTaskManager's listener.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.resource.ResTaskManager;
import com.telmerex.flocker.R;
import com.telmerex.lib.widget.DepthPageTransformer;

public class DiyScenesGridActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private int fragmentIndex = 0;
    private boolean dataNotified;

    /**
     * onResume registers this as the ResTaskManager listener only when it is non-null.
     */
    SortDiyScenesFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        ((ImageView) findViewById(R.id.left_button)).setOnClickListener(new DiyScenesBackClickListener(this));
        ((TextView) findViewById(R.id.activity_title_text)).setText(R.string.diyscenes_guide_title);
        pagerAdapter = new DiyScenesPagerAdapter(this, getSupportFragmentManager());

        int[] stringResources = new int[] { 
                R.string.diyscenes_guide_title };

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(fragmentIndex);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState.
            fragmentIndex = savedInstanceState.getInt("fragmentIndex");
            dataNotified = savedInstanceState.getBoolean("dataNotified");
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragment != null) {
            ResTaskManager.getInstance().setListener(fragment);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentIndex", fragmentIndex);
        outState.putBoolean("dataNotified", dataNotified);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int page) {
        // Only the index is tracked; nothing else reacts to a page change.
        if (fragmentIndex != page) {
            fragmentIndex = page;
        }
    }
}
