/*
 * Serves the main screen's tab fragments to a pager by position, from a list the caller supplies.
 * The list is kept, not copied, so later changes to it show up in getCount.
 */
package com.privotix.zhogtj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pager adapter of the main screen's tabs.
 */
public class ViewPagerForFragmentAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;

	public ViewPagerForFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
