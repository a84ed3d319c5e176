package com.rensario.cmeplayer_c.model;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen's ViewPager: page i is the i-th fragment of the given list.
 */
public class AstroFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public AstroFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
