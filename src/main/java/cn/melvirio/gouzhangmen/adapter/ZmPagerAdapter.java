/*
 * A FragmentPagerAdapter that serves pages straight from a list of fragments, one per page.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 每页一个 Fragment 的 ViewPager 适配器
 */
public class ZmPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> listFragment;

	public ZmPagerAdapter(FragmentManager fm, List<Fragment> listFragment) {
		super(fm);
		this.listFragment = listFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the fragment for a position is not already in
		// the manager.
		return listFragment.get(position);
	}

	@Override
	public int getCount() {
		return listFragment.size();
	}
}
