/*
 * Shows orders of one type split across five tabs (all, to pay, to ship, to receive or shipped, to
 * review), each a page in a lazy pager backed by an OrderListFragment built from the order type
 * and the tab index. The intent supplies the type and the starting tab. initView binds the radio
 * buttons, tab underlines and pager, and initData builds the pages and selects the starting tab.
 * Checking a button moves the pager and shows that button's underline, while a page change checks
 * the matching button after a short delay, so the two stay in step whichever side starts the
 * change.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ZmPagerAdapter;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListFragment;
import cn.melvirio.gouzhangmen.widget.pager.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends ZmActivity implements CompoundButton.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {

	private int type;// 订单类型
	private int status;// 显示的订单状态 0全部 1待付款 2待发货 3待收货/已发货 4待评价
	private RadioButton btn_order1, btn_order2, btn_order3, btn_order4, btn_order5;
	private View line_order1, line_order2, line_order3, line_order4, line_order5;
	private LazyViewPager mLazyViewPager;
	
	@Override
	public void initIntent(Intent intent) {
		// Defaults to 1 when the extra is absent. The value 2 only relabels the fourth tab, and
		// every page fragment receives the value.
		type = intent.getIntExtra("type", 1);
		// status doubles as the tab and page index, so it must lie in 0..4 to match a page. When
		// the extra is absent it is 0 (all).
		status = intent.getIntExtra("status", 0);
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("全部订单").create();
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
		line_order1 = findViewById(R.id.line_order1);
		line_order2 = findViewById(R.id.line_order2);
		line_order3 = findViewById(R.id.line_order3);
		line_order4 = findViewById(R.id.line_order4);
		line_order5 = findViewById(R.id.line_order5);
		mLazyViewPager = (LazyViewPager) findViewById(R.id.mLazyViewPager);
		
		btn_order1.setText("全部");
		btn_order2.setText("待付款");
		btn_order3.setText("待发货");
		btn_order4.setText("待收货");
		// Only type 2 changes a label: the fourth tab reads 已发货 instead of 待收货, and its page index
		// (3) stays the same.
		if(type == 2){
			btn_order4.setText("已发货");
		}
		btn_order5.setText("待评价");
		
		// Each button reports to onCheckedChanged. Only the newly checked one acts, because
		// un-check events arrive with isChecked false and are ignored.
		btn_order1.setOnCheckedChangeListener(this);
		btn_order2.setOnCheckedChangeListener(this);
		btn_order3.setOnCheckedChangeListener(this);
		btn_order4.setOnCheckedChangeListener(this);
		btn_order5.setOnCheckedChangeListener(this);
		mLazyViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void initData() {
		List<Fragment> listFragment = new ArrayList<Fragment>();
		// Page i is built with the same type and the status index i, so page order 0..4 must match
		// btn_order1..btn_order5.
		for (int i = 0; i < 5; i++) {
			listFragment.add(new OrderListFragment(type, i));
		}
		ZmPagerAdapter adapter = new ZmPagerAdapter(mFragmentManager, listFragment);
		mLazyViewPager.setAdapter(adapter);
		// For status 0 the pager already sits on page 0, so checking the first button directly
		// shows its underline without moving the pager. Otherwise the pager is moved and the
		// button is checked afterwards by onPageSelected once the pager reports the change. For
		// example, status 2 opens page 2 and then checks btn_order3.
		if (status == 0) {
			btn_order1.setChecked(true);
		} else {
			mLazyViewPager.setCurrentItem(status);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// All five underlines are hidden first so that only the checked button's underline is
			// visible afterwards.
			line_order1.setVisibility(View.INVISIBLE);
			line_order2.setVisibility(View.INVISIBLE);
			line_order3.setVisibility(View.INVISIBLE);
			line_order4.setVisibility(View.INVISIBLE);
			line_order5.setVisibility(View.INVISIBLE);
			switch (buttonView.getId()) {
			case R.id.btn_order1:
				line_order1.setVisibility(View.VISIBLE);
				// The current-item guard ends the round trip: when a check comes from
				// onPageSelected, the pager is already on that page and is not moved again.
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
			case R.id.btn_order5:
				line_order5.setVisibility(View.VISIBLE);
				if (mLazyViewPager.getCurrentItem() != 4) {
					mLazyViewPager.setCurrentItem(4);
				}
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(final int position) {
		// The button update runs about 100 ms later on the Looper of the thread that created this
		// Handler. position is final so the Runnable can read it. Checking the button re-enters
		// onCheckedChanged, which leaves the pager alone because that page is already current.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				switch (position) {
				case 0:
					// Each isChecked guard skips a button that is already checked, for example
					// when tapping that button started this page change.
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
				case 4:
					if (!btn_order5.isChecked()) {
						btn_order5.setChecked(true);
					}
					break;
				}
			}
		}, 100);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}
