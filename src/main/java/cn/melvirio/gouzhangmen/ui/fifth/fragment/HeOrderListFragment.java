/*
 * Shows orders of one type in four tabbed pages: all, in progress, succeeded and failed. Each page
 * is an OrderListHeFragment built from this fragment's type and the page index 0 to 3, held in a
 * LazyViewPager. Four radio buttons with underlines stay in step with the pager in both
 * directions. Checking a button moves the pager, and selecting a page checks its button. The
 * getCurrentItem and isChecked guards keep each listener from redoing work the other has already
 * done. type survives recreation through the saved instance state.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.ZmPagerAdapter;
import cn.melvirio.gouzhangmen.fragment.ZmFragment;
import cn.melvirio.gouzhangmen.widget.pager.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 合买订单列表
 */
public class HeOrderListFragment extends ZmFragment implements CompoundButton.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {

	private LazyViewPager mLazyViewPager;
	/**
	 * Five buttons and lines come from the layout. The fifth pair is hidden, so only four tabs are
	 * used.
	 */
	private RadioButton btn_order1, btn_order2, btn_order3, btn_order4, btn_order5;
	private View line_order1, line_order2, line_order3, line_order4, line_order5;
	/**
	 * Passed to every page. It is saved and restored because a fragment recreated by the system
	 * uses the no-argument constructor and would otherwise start with 0.
	 */
	private int type;

	public HeOrderListFragment() {
	}

	public HeOrderListFragment(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Read before super.onCreate. If the key is missing, the value already held is kept.
			type = savedInstanceState.getInt("type", type);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public View initFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_list, null);
	}

	@Override
	public void initView(View view) {
		btn_order1 = (RadioButton) view.findViewById(R.id.btn_order1);
		btn_order2 = (RadioButton) view.findViewById(R.id.btn_order2);
		btn_order3 = (RadioButton) view.findViewById(R.id.btn_order3);
		btn_order4 = (RadioButton) view.findViewById(R.id.btn_order4);
		btn_order5 = (RadioButton) view.findViewById(R.id.btn_order5);
		// There are only four pages, so the fifth button and its underline are hidden.
		btn_order5.setVisibility(View.GONE);
		line_order1 = view.findViewById(R.id.line_order1);
		line_order2 = view.findViewById(R.id.line_order2);
		line_order3 = view.findViewById(R.id.line_order3);
		line_order4 = view.findViewById(R.id.line_order4);
		line_order5 = view.findViewById(R.id.line_order5);
		line_order5.setVisibility(View.GONE);
		mLazyViewPager = (LazyViewPager) view.findViewById(R.id.mLazyViewPager);
		btn_order1.setText("全部");
		btn_order2.setText("合买中");
		btn_order3.setText("合买成功");
		btn_order4.setText("合买失败");
		// Listeners are set here, before initData checks the first button, so that first check
		// already shows line_order1 and aligns the pager.
		btn_order1.setOnCheckedChangeListener(this);
		btn_order2.setOnCheckedChangeListener(this);
		btn_order3.setOnCheckedChangeListener(this);
		btn_order4.setOnCheckedChangeListener(this);
		mLazyViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void initData() {
		List<Fragment> listFragment = new ArrayList<Fragment>();
		// Page index i matches button order: 0 all, 1 in progress, 2 succeeded, 3 failed.
		for (int i = 0; i < 4; i++) {
			listFragment.add(new OrderListHeFragment(type, i));
		}
		ZmPagerAdapter adapter = new ZmPagerAdapter(mFragmentManager, listFragment);
		mLazyViewPager.setAdapter(adapter);
		// 默认选中第一个
		btn_order1.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the checked callback acts; the unchecked callback of the previous button is
		// ignored. All four underlines are hidden first so that exactly one stays visible.
		if (isChecked) {
			// 隐藏所有的直线
			line_order1.setVisibility(View.INVISIBLE);
			line_order2.setVisibility(View.INVISIBLE);
			line_order3.setVisibility(View.INVISIBLE);
			line_order4.setVisibility(View.INVISIBLE);
			switch (buttonView.getId()) {
			case R.id.btn_order1:
				line_order1.setVisibility(View.VISIBLE);
				// The guard skips setCurrentItem when the pager is already on that page, for
				// instance when this check came from onPageSelected.
				if (mLazyViewPager.getCurrentItem() != 0) {
					mLazyViewPager.setCurrentItem(0);
				}
				break;
			case R.id.btn_order2:
				line_order2.setVisibility(View.VISIBLE);
				if (mLazyViewPager.getCurrentItem() != 1) {
					mLazyViewPager.setCurrentItem(1);
				}
				break;
			case R.id.btn_order3:
				line_order3.setVisibility(View.VISIBLE);
				if (mLazyViewPager.getCurrentItem() != 2) {
					mLazyViewPager.setCurrentItem(2);
				}
				break;
			case R.id.btn_order4:
				line_order4.setVisibility(View.VISIBLE);
				if (mLazyViewPager.getCurrentItem() != 3) {
					mLazyViewPager.setCurrentItem(3);
				}
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps the selected page to its button. The isChecked guard avoids re-checking a button
		// that is already checked, so no extra onCheckedChanged call occurs. Positions outside 0
		// to 3 are ignored.
		switch (position) {
		case 0:
			if (!btn_order1.isChecked()) {
				btn_order1.setChecked(true);
			}
			break;
		case 1:
			if (!btn_order2.isChecked()) {
				btn_order2.setChecked(true);
			}
			break;
		case 2:
			if (!btn_order3.isChecked()) {
				btn_order3.setChecked(true);
			}
			break;
		case 3:
			if (!btn_order4.isChecked()) {
				btn_order4.setChecked(true);
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
