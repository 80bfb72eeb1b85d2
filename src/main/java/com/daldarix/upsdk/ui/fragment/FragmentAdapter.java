package com.daldarix.upsdk.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the task list: one {@link ZhuanTaskFragment} per tab.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private final List<ZhuanTaskFragment> fragments;

	public FragmentAdapter(FragmentManager fm, List<ZhuanTaskFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
