/*
 * Shows group-buy orders in four tabs (all, in progress, succeeded, failed), each a page of an
 * OrderListPingFragment built from the order type and the tab index. It reuses the five-tab order
 * layout and hides the fifth button and underline, so only indices 0..3 are used. Checking a
 * button moves the pager and shows that button's underline, and selecting a page checks the
 * matching button at once. Guards on both sides make each change stop after one round trip. The
 * screen always opens on the first tab.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ZmPagerAdapter;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListPingFragment;
import cn.melvirio.gouzhangmen.widget.pager.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrderListPingActivity extends ZmActivity implements CompoundButton.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {

	private int type;// 订单类型
	private RadioButton btn_order1, btn_order2, btn_order3, btn_order4, btn_order5;
	private View line_order1, line_order2, line_order3, line_order4, line_order5;
	private LazyViewPager mLazyViewPager;
	
	@Override
	public void initIntent(Intent intent) {
		// Defaults to 1 when absent. It is only passed on to the page fragments.
		type = intent.getIntExtra("type", 1);
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("拼团订单").create();
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_order_list);
	}

	@Override
	public void initView() {
		btn_order1 = (RadioButton) findViewById(R.id.btn_order1);
		btn_order2 = (RadioButton) findViewById(R.id.btn_order2);
		btn_order3 = (RadioButton) findViewById(R.id.btn_order3);
		btn_order4 = (RadioButton) findViewById(R.id.btn_order4);
		btn_order5 = (RadioButton) findViewById(R.id.btn_order5);
		// The fifth button is hidden with GONE, so it takes no space and gets no listener. The
		// layout must still contain it, because it is looked up here.
		btn_order5.setVisibility(View.GONE);
		line_order1 = findViewById(R.id.line_order1);
		line_order2 = findViewById(R.id.line_order2);
		line_order3 = findViewById(R.id.line_order3);
		line_order4 = findViewById(R.id.line_order4);
		line_order5 = findViewById(R.id.line_order5);
		line_order5.setVisibility(View.GONE);
		mLazyViewPager = (LazyViewPager) findViewById(R.id.mLazyViewPager);
		
		btn_order1.setText("全部");
		btn_order2.setText("拼团中");
		btn_order3.setText("拼团成功");
		btn_order4.setText("拼团失败");
		
		btn_order1.setOnCheckedChangeListener(this);
		btn_order2.setOnCheckedChangeListener(this);
		btn_order3.setOnCheckedChangeListener(this);
		btn_order4.setOnCheckedChangeListener(this);
		mLazyViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void initData() {
		List<Fragment> listFragment = new ArrayList<Fragment>();
		// Four pages for indices 0..3, in the same order as btn_order1..btn_order4.
		for (int i = 0; i < 4; i++) {
			listFragment.add(new OrderListPingFragment(type, i));
		}
		ZmPagerAdapter adapter = new ZmPagerAdapter(mFragmentManager, listFragment);
		mLazyViewPager.setAdapter(adapter);
		// Checking the first button shows its underline. The pager is already on page 0, so it is
		// not moved.
		btn_order1.setChecked(true);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Only the four visible underlines are reset; the fifth stays GONE.
			line_order1.setVisibility(View.INVISIBLE);
			line_order2.setVisibility(View.INVISIBLE);
			line_order3.setVisibility(View.INVISIBLE);
			line_order4.setVisibility(View.INVISIBLE);
			switch (buttonView.getId()) {
			case R.id.btn_order1:
				line_order1.setVisibility(View.VISIBLE);
				// When the check came from onPageSelected, the pager is already on that page, so
				// this guard keeps it from being set again.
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
		// The matching button is checked immediately, with no delay, and a position outside 0..3
		// changes nothing. For example, swiping to page 2 checks btn_order3, whose listener then
		// finds page 2 current and stops.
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
